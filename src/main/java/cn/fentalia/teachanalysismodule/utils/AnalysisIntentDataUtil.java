/*
 * Keeps one shared list of question type models in static fields, reached through a lazily created
 * singleton. Because the fields are static, every caller sees the same list. setQuestionTypes
 * stores the list and getQuestionTypes reads it; release and clearCache both empty the list and
 * drop it.
 */
package cn.fentalia.teachanalysismodule.utils;

import java.util.List;

import fentalia.commonmodule.response.QuestionTypeModel;

public class AnalysisIntentDataUtil {
    private static AnalysisIntentDataUtil instance;
    private static List<QuestionTypeModel> tempQuestionTypes;
    private static List<QuestionTypeModel> questionTypes;

    public static AnalysisIntentDataUtil getInstance() {
        // The null check is repeated inside the lock so that a thread waiting on the lock does not
        // build a second instance once the first thread has made one.
        if (instance == null) {
            synchronized (AnalysisIntentDataUtil.class) {
                if (instance == null)
                    instance = new AnalysisIntentDataUtil();
            }
        }
        return instance;
    }

    public List<QuestionTypeModel> getQuestionTypes() {
        return questionTypes;
    }

    public void setQuestionTypes(List<QuestionTypeModel> questionTypes) {
        AnalysisIntentDataUtil.questionTypes = questionTypes;
    }

    /**
     * Only the cached lists are dropped here; the singleton instance itself stays and can be
     * filled again.
     */
    public void release() {
        if (instance != null) {
            instance.clearCache();
        }
    }

    public void clearCache() {
        if (tempQuestionTypes != null) {
            tempQuestionTypes.clear();
            tempQuestionTypes = null;
        }
        if (questionTypes != null) {
            // clear() empties the very list object that was passed to setQuestionTypes, so any
            // other code still holding that reference sees it emptied too.
            questionTypes.clear();
            questionTypes = null;
        }
    }
}
