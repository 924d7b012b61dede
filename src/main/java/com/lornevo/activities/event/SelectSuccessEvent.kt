package com.lornevo.activities.event

/**
 * 选择成员成功
 */
class SelectSuccessEvent {
}
