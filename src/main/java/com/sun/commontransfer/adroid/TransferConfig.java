/*
 * Holds connection settings as public mutable fields: server host, port, client timeout and token.
 */
package com.sun.commontransfer.adroid;

/**
 * 配置类，用户传输参数配置。
 */
public final class TransferConfig {
    public TransferConfig() {}

    public String host = "";// 服务器地址

    public int port = 0;// 服务器端口

	public int timeout = 0;// 客户端超时时间

    public String token = "";
}
