package com.lornevo.http.upload

/**
 * @description： 文件上传进度实体类
 */
data class ProgressModel(
        val byteWrite: Long,
        val contentLength: Long,
        val finished: Boolean)
