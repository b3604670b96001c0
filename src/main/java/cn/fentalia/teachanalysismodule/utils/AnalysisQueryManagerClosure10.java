package cn.fentalia.teachanalysismodule.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import fentalia.commonmodule.response.QuestionTypeModel;

final class AnalysisQueryManagerClosure10 extends TypeToken<List<QuestionTypeModel>> {
}
