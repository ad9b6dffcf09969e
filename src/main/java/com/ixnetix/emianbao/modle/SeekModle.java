package com.ixnetix.emianbao.modle;

/**
 * 一条检索结果: the bundle rows of the search results, as RinModle.
 */
public class SeekModle extends RinModle {
}
