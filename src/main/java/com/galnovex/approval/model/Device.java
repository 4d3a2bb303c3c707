/*
 * Empty class with no fields or methods.
 */
package com.galnovex.approval.model;

public class Device {
}
