/*
 * Declares the service path as a constant, which any implementing type can use unqualified.
 */
package com.galnovex.approval.server;

public interface UtilAction {
	/*************************** req service url ***************************/ 
	String HOST_SERVICE_NAME="/UF_MERP_PADPLUGIN_SERVICE/XpadBizSrv";     
}
