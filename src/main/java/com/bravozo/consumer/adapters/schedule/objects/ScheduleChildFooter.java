/*
 * Empty marker type that ScheduleInformationParentItem returns as its child footer item.
 */
package com.bravozo.consumer.adapters.schedule.objects;

public class ScheduleChildFooter {}
