/*
 * Empty public class; it declares no fields or methods.
 */
package com.ralberen.res;

public class ToolBarHelper {
}
