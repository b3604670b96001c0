/*
 * Declares an empty listener base class with no members.
 */
package com.norrito.photovideopicker.base;

public class BasePickerListener {
}
