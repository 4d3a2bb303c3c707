/*
 * Intent extra keys and the broadcast action that carry a pushed notification from
 * SpiritNotificationPacketListener to SpriteNotificationReceiver and on to PushDialog.
 */
package com.galnovex.ma.push.ncapproval.service;

public class Constants {

	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
	
	public static final String NOTIFICATION_PK_WORK = "NOTIFICATION_PK_WORK";
	
	public static final String NOTIFICATION_PK_BILLTYPE = "NOTIFICATION_PK_BILLTYPE";
	
	/**
	 * The action string is the service class's fully qualified name, and the receiver matches it
	 * with equals.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "com.galnovex.ma.push.ncapproval.service.SpiritNotificationService";

}
