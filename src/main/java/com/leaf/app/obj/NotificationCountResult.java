package com.leaf.app.obj;

/**
 * Counts filled by NotifyManager.getNotificationCountResult. totalCount is the number of kinds
 * with something pending, and totalAppIconBadgeCount the number shown on the app icon.
 */
public class NotificationCountResult {
    public int totalCount, totalAppIconBadgeCount;
    public int totalPendingAppointmentCount, totalPendingReviewCount;
    public int totalOngoingEventCount, totalUnreadEventRepliesCount;
    public int totalChatCount, totalFriendRequestCount, totalJoinGroupRequestCount;
    public int totalNewsCount_AllGroup, totalNewsCount_CurrentGroup, totalNewsCount_AllGroup_XDays;
    public int totalNoticeCount_AllGroup, totalNoticeCount_CurrentGroup;
    public int totalFeedbackCount_AllGroup, totalFeedbackCount_CurrentGroup;
    public int totalWorkOrderCount_AllGroup, totalWorkOrderCount_CurrentGroup;
}
