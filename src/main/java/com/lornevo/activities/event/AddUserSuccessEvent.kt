package com.lornevo.activities.event

/**
 * 添加成员成功
 */
class AddUserSuccessEvent {
}
