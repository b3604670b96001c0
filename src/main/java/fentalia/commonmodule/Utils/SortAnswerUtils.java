package fentalia.commonmodule.Utils;

/**
 * 排序相关
 */
public class SortAnswerUtils {
}
