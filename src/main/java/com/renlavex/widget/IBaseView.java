/*
 * An empty interface with no members, so implementing it adds no methods to a type.
 */
package com.renlavex.widget;

public interface IBaseView {

}
