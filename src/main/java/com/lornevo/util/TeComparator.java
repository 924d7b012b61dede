/*
 * Orders topic entities newest first, with pinned entries ahead of unpinned ones. compare chooses
 * one time for each side. When both are pinned, it uses their pin times from the top data map.
 * Otherwise it uses the latest message time, or the update time when that is null or zero.
 * getSortValue then sorts the two times in descending order.
 */
package com.lornevo.util;

import com.lornevo.data.TopEntity;
import com.lornevo.data.msgs.TopicEntity;

import java.util.Comparator;

public class TeComparator implements Comparator<TopicEntity> {

	@Override
	public int compare(TopicEntity entity, TopicEntity entity1) {
		if (entity == null || entity1 == null) {
			return -1;
		}
		// When only one side is pinned, that side keeps this default just below Long.MAX_VALUE, so
		// it sorts before any real timestamp.
		long firstLastMiliSeconds = Long.MAX_VALUE - 1;
		long secondLastMiliSeconds = Long.MAX_VALUE - 1;
		// 第一个te置顶，第二个te未置顶
		if (com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(entity.getId())
				&& !com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(entity1.getId())) {
			// For example, a pinned entity against an unpinned one with latest time 0 and update
			// time 400 compares MAX_VALUE-1 with 400, giving -1.
			if (entity1.getLatestMessageTime() != null && entity1.getLatestMessageTime() != 0) {
				secondLastMiliSeconds = entity1.getLatestMessageTime();
			} else {
				secondLastMiliSeconds = entity1.getUpdateTime();
			}
			// 第一个te未置顶，第二个te置顶
		} else if (!com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(entity.getId())
				&& com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(entity1.getId())) {
			if (entity.getLatestMessageTime() != null && entity.getLatestMessageTime() != 0) {
				firstLastMiliSeconds = entity.getLatestMessageTime();
			} else {
				firstLastMiliSeconds = entity.getUpdateTime();
			}
			// 两者都在topping容器中
		} else if (com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(entity.getId())
				&& com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(entity1.getId())) {
			TopEntity firstTopEntity = com.lornevo.runtime.Runtime.getInstance().getTopDataMap().get(entity.getId());
			firstLastMiliSeconds = firstTopEntity.getTopTime();
			TopEntity secondTopEntity = com.lornevo.runtime.Runtime.getInstance().getTopDataMap().get(entity1.getId());
			secondLastMiliSeconds = secondTopEntity.getTopTime();
			// 两者都不在topping容器中
		} else {
			if (entity.getLatestMessageTime() != null && entity.getLatestMessageTime() != 0) {
				firstLastMiliSeconds = entity.getLatestMessageTime();
			} else {
				firstLastMiliSeconds = entity.getUpdateTime();
			}

			if (entity1.getLatestMessageTime() != null && entity1.getLatestMessageTime() != 0) {
				secondLastMiliSeconds = entity1.getLatestMessageTime();
			} else {
				secondLastMiliSeconds = entity1.getUpdateTime();
			}
		}
		return getSortValue(firstLastMiliSeconds, secondLastMiliSeconds);
	}

	/**
	 * 说明:时间类型排序使用
	 * 
	 * @param first
	 * @param second
	 * @return
	 */
	private int getSortValue(Long first, Long second) {
		if (first == null || second == null) {
			return -1;
		}
		// A larger time returns -1, so later timestamps come first; 200 against 100 gives -1.
		if (first > second) {
			return -1;
		} else if (first < second) {
			return 1;
		} else {
			return 0;
		}
	}
}
