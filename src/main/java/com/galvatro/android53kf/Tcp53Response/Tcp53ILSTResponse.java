package com.galvatro.android53kf.Tcp53Response;

/** 获取用户和客服在线离线服务列表 返回的类型*/
public class Tcp53ILSTResponse {
	
}
