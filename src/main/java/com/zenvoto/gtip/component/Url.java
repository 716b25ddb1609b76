package com.zenvoto.gtip.component;

/**
 * URL操作对象，泛指URL的分类信息
 *
 */
public class Url {
}
