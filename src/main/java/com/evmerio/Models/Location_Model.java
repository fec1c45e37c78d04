package com.evmerio.Models;

/**
 * AmapLocation fills these public fields in place. Fields it does not set stay null.
 */
public class Location_Model {
	public String Country_short; //国家简写
	public String Country;//国家
	public String Province_short; //省份简写
	public String Province; //省份
	public String City_short;//城市简写
	public String City; 
	public String District_short; //区域简写
	public String District; 
	public String Street;//街道
	public String Street_short;//街道简写
	public String Postal_code; //邮编
	public String Postal_code_short;//邮编简写
	public String Street_number;
	public String Street_number_short;
	public String formatted_address;
}
