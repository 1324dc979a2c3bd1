/*
 * Empty class that declares no fields or methods.
 */
package com.bravozo.consumer.adapters.schedule.objects;

public class ScheduleHeader {}
