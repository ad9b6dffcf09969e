package com.ixnetix.emianbao.modle;

/**
 * 一条拍卖状态: the bundle rows of the auction status list, as RinModle.
 */
public class StateModle extends RinModle {
}
