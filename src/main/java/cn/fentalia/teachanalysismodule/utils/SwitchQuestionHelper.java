/*
 * Declares an empty public class in the utils package, with no fields or methods.
 */
package cn.fentalia.teachanalysismodule.utils;

public class SwitchQuestionHelper {
}
