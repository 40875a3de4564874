/*
 * Data holder whose annotated properties Gson maps to the JSON keys named in SerializedName, such
 * as picNames to pic_names and uploadTime to ctime. feedbackType has no annotation, so Gson uses
 * its property name as the key, separate from type. The list and several strings start as an empty
 * list or empty string instead of null.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * 反馈接口参数信息
 */
class FeedbackRequestInfo{
    /**反馈类型*/
    @SerializedName(value = "type")
    var type = 0
    /**内容*/
    @SerializedName(value = "content")
    var content: String? = null
    /**qq号*/
    @SerializedName(value = "qqNum")
    var qqNum: String? = null
    /**手机号*/
    @SerializedName(value = "phoneNum")
    var phoneNum: String? = null
    /**应用名*/
    @SerializedName(value = "appName")
    var appName: String? = null
    /**本地图片路径list*/
    @SerializedName(value = "localPathList")
    var localPathList: ArrayList<String> = ArrayList()
    /**图片名称*/
    @SerializedName(value = "pic_names")
    var picNames: String? = null
    /**反馈内容id*/
    @SerializedName(value = "id")
    var feedbackId: String = ""
    /**反馈类型*/
    var feedbackType: Int = 0
    /**上传时间*/
    @SerializedName(value = "ctime")
    var uploadTime: String = ""
    /**回复时间*/
    @SerializedName(value = "reply_time")
    var replyTime: String = ""
    /**回复内容*/
    @SerializedName(value = "reply_content")
    var replyContent: String? = null
    /**是否回复*/
    @SerializedName(value = "is_reply")
    var replyStatus: Int = 0

    override fun toString(): String {
        // Builds a debug string. String fields are wrapped in single quotes, and feedbackType and
        // replyStatus are quoted too although they are Int. picNames and localPathList print bare,
        // and a null field prints as null.
        return "FeedbackRequestInfo{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", qqNum='" + qqNum + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", appName='" + appName + '\'' +
                ", localPathList=" + localPathList +
                ", picNames=" + picNames +
                ", feedbackId='" + feedbackId + '\'' +
                ", feedbackType='" + feedbackType + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                ", replyTime='" + replyTime + '\'' +
                ", replyContent='" + replyContent + '\'' +
                ", replyStatus='" + replyStatus + '\'' +
                '}'
    }
}
