package com.shuyu.android.learning.api;

import com.shuyu.android.learning.data.model.AnswerResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SYService {

    /**
     * Uploads the answer to one subject (type null), or ends the exam (type "E", with no subject
     * or options). Null fields are left out of the form.
     */
    @FormUrlEncoded
    @POST("exam/submit")
    Call<AnswerResult> submitExamList(@Field("examId") String examId, @Field("subjectId") String subjectId,
                                      @Field("optionIds") String optionIdJson, @Field("type") String type);
}
