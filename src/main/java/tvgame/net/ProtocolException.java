package tvgame.net;

/**
 * 通信协议中的指令解析或处理异常
 *
 *
 */
public final class ProtocolException extends Exception
{
}
