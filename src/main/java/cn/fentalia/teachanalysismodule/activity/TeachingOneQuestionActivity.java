/*
 * Reopens one question of a saved lesson. It passes the lesson's answer-record key from the intent
 * to the shared question-and-analysis singleton, then lets the parent activity load as usual.
 */
package cn.fentalia.teachanalysismodule.activity;

import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import fentalia.commonmodule.Utils.SaveOrUpdateQuestionAndAnalysisUtil;

/**
 * 单题讲解：一节已存课堂（答题记录 prikey）中一道题的回顾，题目、解析、统计与学生作答，可投屏；题目由 intent_question_key 传入
 */
@Route(path = "/teach/TeachingOneQuestionActivity")
public class TeachingOneQuestionActivity extends TeachingSendOneQuestionActivity {

    @Override
    public void initData() {
        String prikey = getIntent().getStringExtra("prikey");
        // An absent or empty key leaves whatever key the singleton already holds.
        if (!TextUtils.isEmpty(prikey)) {
            SaveOrUpdateQuestionAndAnalysisUtil.getInstance().setPrikey(prikey);
        }
        // The key is set first so it is in place before the parent's initData runs.
        super.initData();
    }
}
