/*
 * Plain holder for one login-time window. Setters fill every field, and getters expose the id,
 * start, end, status and days to readers. The owner name and schedule name can be set here but
 * have no getters. Every value stays the string it came in as, with no parsing or checking.
 */
package com.zaltetix.plachat.childChatHistoryWithFriends;

/**
 * One time window in which a kid may log in, as read from FetchSchedule. A kid without
 * schedules gets one whose id is "none".
 */
public class Schedule {

	private String Id;
	private String ScheduleUserName;
	private String ParentUserName;
	private String ScheduleName;
	// "yyyy-MM-dd HH:mm:ss"
	private String Start;
	private String End;
	// "t" when the schedule is on
	private String Status;
	// comma separated day names, or "none"
	private String Days;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setScheduleUserName(String scheduleUserName) {
		ScheduleUserName = scheduleUserName;
	}

	public void setParentUserName(String parentUserName) {
		ParentUserName = parentUserName;
	}

	public void setScheduleName(String scheduleName) {
		ScheduleName = scheduleName;
	}

	public String getStart() {
		return Start;
	}

	public void setStart(String start) {
		Start = start;
	}

	public String getEnd() {
		return End;
	}

	public void setEnd(String end) {
		End = end;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * Returned exactly as stored, with no splitting or trimming here, so callers get either the
	 * comma separated text or "none".
	 */
	public String getDays() {
		return Days;
	}

	public void setDays(String days) {
		Days = days;
	}
}
