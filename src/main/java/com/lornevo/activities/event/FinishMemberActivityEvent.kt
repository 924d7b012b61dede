package com.lornevo.activities.event

/**
 * 结束成员展示页面
 */
class FinishMemberActivityEvent {
}
