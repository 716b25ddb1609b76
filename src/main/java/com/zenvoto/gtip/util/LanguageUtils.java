/*
 * Converts Chinese text to pinyin spellings using two lookup tables loaded once from classpath
 * text files when the class initializes: one maps each character to its readings, the other maps
 * each pinyin to its characters. getQuanpin and getJianpin walk the input character by character.
 * For characters with several readings they build every combination of full spellings or initials,
 * but use only the first reading when the text holds more than MAX_HANZI in-range characters.
 * Characters outside the range or absent from the table are copied through unchanged.
 */
package com.zenvoto.gtip.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 中文相关工具类
 */
public class LanguageUtils {
  /**
   * Keyed by character; each list keeps the readings in file order without duplicates.
   */
  private static final Map<Character, List<String>> hanziMap = new HashMap<>();
  private static final Map<String, List<String>> pinyinMap = new HashMap<>();
  /**
   * Bounds of the CJK Unified Ideographs block; only characters in this range are looked up.
   */
  public static final int START = 0x4e00, END = 0x9fa5;
  /**
   * Above this count of in-range characters, combination output would multiply by each character's
   * reading count, so only first readings are used.
   */
  public static final int MAX_HANZI = 10;
  /* *********************类初始化方法*************************/
  static {
    // Any failure while loading, including a missing resource, is caught below, leaving the maps
    // empty or partly filled and later lookups returning null.
    try {
      BufferedReader br = new BufferedReader(new InputStreamReader(
          LanguageUtils.class.getResourceAsStream("/com/zenvoto/gtip/util/hanyu.txt")));
      String line;
      while ((line = br.readLine()) != null) {
        // 文件里的数据是按空格分的,所以按空格来操作读取数据
        String[] arrays = line.split("\\s");
        // The first token's first character is the key; the remaining tokens are its readings.
        char hanzi = arrays[0].charAt(0);
        List<String> pinyins = hanziMap.get(hanzi);
        if (pinyins == null)
          hanziMap.put(hanzi, pinyins = new ArrayList<String>());
        for (int i = 1; i < arrays.length; i++) {
          // Readings repeated across lines or within a line are added once, so a character listed
          // twice merges into one list.
          if (!pinyins.contains(arrays[i]))
            pinyins.add(arrays[i]);
        }
      }
      br.close();
      
      br = new BufferedReader(new InputStreamReader(
          LanguageUtils.class.getResourceAsStream("/com/zenvoto/gtip/util/pinyin.txt")));
      while ((line = br.readLine()) != null) {
        String[] arrays = line.split("\\s");
        // Same layout as the first file, but keyed by the pinyin string, with characters as
        // values.
        String pinyin = arrays[0];
        List<String> hanzis = pinyinMap.get(pinyin);
        if (hanzis == null)
          pinyinMap.put(pinyin, hanzis = new ArrayList<String>());
        for (int i = 1; i < arrays.length; i++) {
          if (!hanzis.contains(arrays[i]))
            hanzis.add(arrays[i]);
        }
      }
      br.close();
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("pinyin or hanzi initialize failed");
    }
  }
  
  /**
   * 获取向应汉子的拼音
   * @param hanzi 汉字
   * @return 所有的拼音集合
   */
  public static List<String> getPinyin(char hanzi){
    return hanziMap.get(hanzi);
  }
  
  /**
   * 获取向应拼音的汉字
   * @param pinyin 拼音
   * @return 所有的汉字集合
   */
  public static List<String> getHanzi(String pinyin){
    return pinyinMap.get(pinyin);
  }

  /**
   * 获取汉字拼音的组合
   *  因为如果汉子拼音有多音字的话,这样就会很多种组合,所以还是把拼音全拼加点儿汉字组合比较好
   *  还有就是如果中文太多的话,组合的方式就多了去了,所以做个匹配,超过10个汉字,每个汉字只取第一个拼音
   * @param hanzi 汉字
   * @return 全部组合
   */
  public static List<String> getQuanpin(String hanzi) {
    char[] array = hanzi.toCharArray(); // 字符串所对应的字符数组
    List<String> returnList = new ArrayList<>();
    int length = 0;
    for (char c : array) {
      if (c >= START && c <= END)
        length++;
    }
    // Example: an 11-character name takes this branch and yields exactly one string; up to 10 take
    // the combination branch.
    if (length > MAX_HANZI) {
      StringBuilder sb = new StringBuilder();
      for (char c : array) {
        if (c >= START && c <= END) {
          List<String> pinStrs = hanziMap.get(c);
          if (pinStrs != null && pinStrs.size() != 0)
            sb.append(pinStrs.get(0));
          else
            sb.append(c);
        } else
          sb.append(c);
      }
      returnList.add(sb.toString());
    } else {
      List<StringBuffer> contiArrLst = new ArrayList<>();
      for (char c : array) { // 遍历字符串所对应字符数组
        // The repeated lookups send characters that are in range but missing from the table to the
        // copy-through branch.
        if (c >= START && c <= END && hanziMap.get(c) != null && hanziMap.get(c).size() != 0) {
          List<String> pinLst = hanziMap.get(c);// 存放一个字多个发音组成的拼音链表
          int lstLen = contiArrLst.size();// 已有拼音组合的个数
          if (lstLen == 0) {
            for (String s : pinLst) {
              contiArrLst.add(new StringBuffer(s));
            }
          } else {
            // Cartesian product: two existing prefixes and a character with two readings give four
            // prefixes; copying each prefix gives every combination its own buffer.
            List<StringBuffer> lst = new ArrayList<>();
            for (StringBuffer sf : contiArrLst) {
              for (String s : pinLst) {
                lst.add(new StringBuffer(sf).append(s));
              }
            }
            contiArrLst = lst;
          }
        } else {
          if (contiArrLst.size() == 0)
            contiArrLst.add(new StringBuffer().append(c));
          else
            for (StringBuffer sf : contiArrLst) {
              // Appends in place to every combination; this relies on each combination owning its
              // own buffer.
              sf.append(c);
            }
        }
      }
      for (StringBuffer sf : contiArrLst) {
        returnList.add(sf.toString());
      }
    }
    // An empty input gives an empty list.
    return returnList;
  }
  
  /**
   * 获取汉字拼音首字母的组合
   *  如果遇到多音字该怎么处理,把每种组合都加起来?先这样
   * @param hanzi 汉字
   * @return 全部组合
   */
  public static List<String> getJianpin(String hanzi) {
    char[] array = hanzi.toCharArray(); // 字符串所对应的字符数组
    List<String> returnList = new ArrayList<>();
    int length = 0;
    for (char c : array) {
      if (c >= START && c <= END)
        length++;
    }
    if (length > MAX_HANZI) {
      StringBuilder sb = new StringBuilder();
      for (char c : array) {
        if (c >= START && c <= END) {
          List<String> pinStrs = hanziMap.get(c);
          if (pinStrs != null && pinStrs.size() != 0)
            sb.append(getShengmu(pinStrs.get(0)));
          else
            sb.append(c);
        } else
          sb.append(c);
      }
      returnList.add(sb.toString());
    } else {
      List<StringBuffer> contiArrLst = new ArrayList<>();
      for (char c : array) { // 遍历字符串所对应字符数组
        if (c >= START && c <= END && hanziMap.get(c) != null && hanziMap.get(c).size() != 0) {
          List<String> pinLst = hanziMap.get(c);// 存放一个字多个发音组成的拼音链表
          // Readings sharing an initial collapse to one, so readings zhong and zhang both give zh
          // and add one branch, not two.
          List<String> shengmuLst = new ArrayList<>();
          for (String s : pinLst) {
            String sm = getShengmu(s);
            if (!shengmuLst.contains(sm))
              shengmuLst.add(sm);
          }
          pinLst = shengmuLst;
          int lstLen = contiArrLst.size();// 已有拼音组合的个数
          if (lstLen == 0) {
            for (String s : pinLst) {
              contiArrLst.add(new StringBuffer(s));
            }
          } else {
            List<StringBuffer> lst = new ArrayList<>();
            for (StringBuffer sf : contiArrLst) {
              for (String s : pinLst) {
                lst.add(new StringBuffer(sf).append(s));
              }
            }
            contiArrLst = lst;
          }
        } else {
          if (contiArrLst.size() == 0)
            contiArrLst.add(new StringBuffer().append(c));
          else
            for (StringBuffer sf : contiArrLst) {
              sf.append(c);
            }
        }
      }
      for (StringBuffer sf : contiArrLst) {
        returnList.add(sf.toString());
      }
    }
    return returnList;
  }
  
  /**
   * 获取简拼里需要截取的声母
   * @param pinyin 拼音
   * @return 声母
   */
  private static String getShengmu(String pinyin) {
    // Keeps the two-letter initials zh, ch and sh whole, otherwise the first letter: zhong gives
    // zh, bei gives b.
    return pinyin.startsWith("zh") || pinyin.startsWith("ch") || pinyin.startsWith("sh") 
        ? pinyin.substring(0, 2) : pinyin.substring(0, 1);
  }
}
