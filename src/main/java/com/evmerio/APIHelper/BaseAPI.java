/*
 * Holds the parsed envelope of a server reply. SerializeResult reads code, msg and the raw result
 * string, and ResultOK tells whether code is 200. Callers then deserialize getResultString
 * themselves and store the model with setResultData.
 */
package com.evmerio.APIHelper;

import org.json.JSONObject;

public class BaseAPI<T> {
	private String resultString;
	private int code;
	private String msg;
	private T resultData;
	
	/**
	 * Never throws: a null reply, malformed JSON, a missing key or a non-numeric code all end with
	 * code 500 and a message built from the cause. resultString is set only on a 200 reply.
	 */
	public void SerializeResult(String data){

		try {
			if(data==null){
				this.msg ="Serialize Error msg:DATA NULL";
				this.code =500;
				return;
			}
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject != null) {
				if("200".equals(jsonObject.getString("code"))){ //常量就写在前面
					this.code = 200;
					this.msg = jsonObject.getString("msg");
					this.resultString = jsonObject.getString("result");
				}else{
					this.msg = jsonObject.getString("msg");
					this.code = Integer.parseInt(jsonObject.getString("code"));
					
				}
			

			}
		} catch (Exception e) {
			this.msg = "Serialize Error msg:"+e.getMessage();
			this.code = 500;
		}

	}
	
	/**
	 * Lets callers override the outcome, for example marking 501 when model deserialization fails
	 * after a 200 reply.
	 */
	public void  setCode(int code , String msg){
		this.code = code;
		this.msg = msg;
	}
	
	public String getResultString() {
		return resultString;
	}
	
	public Boolean ResultOK(){
		return this.code == 200 ? true:false;
	}
	
	public String ErrorMsg(){
		return msg;
	}
	public int getCode(){
		return code;
	}
	public void setResultData(T data){
		resultData = data;
	}
	public T getResultData(){
		return resultData;
	}
	
	
	
	
}
