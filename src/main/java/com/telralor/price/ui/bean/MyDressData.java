/*
 * Serializable record of one stored address: recipient, address, phone, tag, default flag and
 * creation time, all strings defaulting to empty.
 */
package com.telralor.price.ui.bean;

import java.io.Serializable;

public class MyDressData implements Serializable
{
	public String address_id="";
	public String uuid="";
	public String receive_user="";
	public String address="";
	public String phone="";
	public String tag="";
	public String is_default="";
	public String create_time="";
}
