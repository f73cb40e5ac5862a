/*
 * Pairs one calendar event with the list of its notification calendar entries, kept as public
 * fields so callers fill them directly.
 */
package com.sollenex.android.stockmodule.model;

import com.sollenex.android.model.InvestmentCalendar;
import com.sollenex.android.model.InvestmentCalendarEvent;

import java.io.Serializable;
import java.util.ArrayList;

public class EventCalListPair implements Serializable {

	/**
	 * Pinned so stored instances remain readable across builds.
	 */
	private static final long serialVersionUID = 8060437191153751345L;

	/**
	 * 当前事件
	 */
	public InvestmentCalendarEvent mEvent;
	/**
	 * 该事件 事件通知点
	 */
	public ArrayList<InvestmentCalendar> mCalList;

}
