/*
 * Formats numbers as strings: fixed two-decimal, integer and percent patterns, an HTML-blank
 * variant for zero, and conversion of an amount into uppercase Chinese currency words.
 */
package com.zenvoto.gtip.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {

  /**
   * DecimalFormat is not thread-safe, so the shared instances are only used from synchronized
   * methods.
   */
  private final static DecimalFormat decimalFormat = new DecimalFormat("###0.00");
  private final static DecimalFormat numberFormat = new DecimalFormat("###0");
  private final static DecimalFormat percentFormat = new DecimalFormat("###0.00%");
  private final static String htmlWhitespace = "&nbsp;";

  /**
   * 将数字原样转化为字符串
   * 
   * @param obj
   * @return 返回0.00格式的字符
   */
  public static synchronized String parse2Decimal(Object obj) {
    return decimalFormat.format(obj);
  }

  /**
   * 将数字转换成字符串,值为0时返回html空格
   * 
   * @param obj
   * @return 返回0.00格式的字符
   */
  public static String parse2DecimalHtml(Object obj) {
    // Non-numeric input, including null, which becomes the text null, converts to 0 and so also
    // yields the blank.
    double num = org.apache.commons.lang.math.NumberUtils.toDouble(String.valueOf(obj),
        org.apache.commons.lang.math.NumberUtils.DOUBLE_ZERO);
    if (num == 0) {
      return htmlWhitespace;
    }
    return parse2Decimal(num);
  }

  /**
   * 将数字转换成百分比字符
   * 
   * @param obj
   * @return 返回百分比字符串，例如'12.00%'
   */
  public static synchronized String parse2DecimalPercent(Object obj) {
    return percentFormat.format(obj);
  }

  /**
   * 将数字转换成数值字符
   * 
   * @param obj
   * @return
   */
  public static synchronized String parse2Number(Object obj) {
    return numberFormat.format(obj);
  }

  /**
   * 把输入的金额转换为汉语中人民币的大写
   * 
   * @param input 输入的金额
   * @return String 对应的汉语大写
   */
  public static String num2chinese(Object input) {
    String digits = "零壹贰叁肆伍陆柒捌玖";// 0-9所对应的汉字
    String units = "分角整元拾佰仟万拾佰仟亿拾佰仟";// 数字位所对应的汉字
    // Numbers go through BigDecimal's plain string so large or small values are not rendered in
    // exponent form like 1.0E7.
    String amount = input instanceof Number ? new BigDecimal(String.valueOf(input)).toPlainString() : String.valueOf(input);// 输入金额的字符串形式
    String returnValue = "";// 将要返回的值
    if (amount.startsWith("-")) {// 去掉"-"号
      amount = amount.substring(1);
      returnValue += "负";
    }
    int pointIndex = 0;// 小数点的位置，即整数部分的位数
    if (amount.indexOf(".") == -1) {
      pointIndex = amount.length();
    } else {
      pointIndex = amount.indexOf(".");
    }
    // Units are indexed as pointIndex minus position plus 2, so 12 integer digits, up to the 仟亿
    // place, is the most allowed.
    if (pointIndex > units.length() - 3) {// 超出设置的单位范围
      return "输入字串最大只能精确到仟亿，小数点只能两位！";
    }
    boolean isZero = false;// 标志，为真的话表示下一位需要在本位之前添零
    // Digits beyond the second decimal are dropped, not rounded. Example 1005.5: 壹仟, then two
    // zeros set the flag, 伍元 gets 零 first, then 伍角, and the one-decimal rule adds 零分, giving
    // 壹仟零伍元伍角零分.
    for (int i = 0; (i < amount.length()) && (i <= pointIndex + 2); i += 1) {// 循环，对每一位进行操作
      if (i == pointIndex)// 对小数点进行跳过
        continue;
      int digit = Integer.parseInt(String.valueOf(amount.charAt(i)));
      String digitText = digits.substring(digit, digit + 1);// 转换用的字符串，根据当前位在digits中取得所对应汉字（即数字）
      String unitText =
          units.substring((pointIndex - i) + 2, ((pointIndex - i) + 2) + 1);// 转换用的字符串，根据当前位在units中取得所对应的单位
      if (digit == 0) {
        isZero = true;
        // A zero at the 亿, 万 or 元 place still writes the unit and drops the pending 零.
        if ("亿万元".indexOf(unitText) != -1) {
          returnValue += unitText;
          isZero = false;
        }
      } else {
        if (isZero) {
          returnValue += "零";
          isZero = false;
        }
        returnValue += digitText;
        returnValue += unitText;
      }
    }
    // 以元结束的数
    if (pointIndex == amount.length() || (pointIndex == amount.length() - 1)) {
      returnValue += "整";
    }
    // 只有一位小数的数
    if (pointIndex == amount.length() - 2) {
      returnValue += "零分";
    }
    return returnValue;
  }
}
