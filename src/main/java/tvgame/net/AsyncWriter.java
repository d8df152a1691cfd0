/*
 * Collects byte arrays from enqueue into one buffer and writes them to the stream on its own
 * thread, which the constructor starts. The buffer and its length are guarded by the object's
 * monitor. run holds that monitor except while waiting, so enqueue blocks during a write.
 */
package tvgame.net;

import java.io.DataOutputStream;

/**
 * 异步写器线程, 负责将指定的数据发向远程服务器
 *
 *
 */
public final class AsyncWriter extends Thread
{

	private byte[]              buffer;         // 缓冲队列空间
	private int                 bufferedLength; // 缓冲队列的有效长度
	private DataOutputStream    output;         // 用于连接远程服务器的写流
	private TransportListener          errorHandler;   // 用于处理错误异常

	/**
	 * 创建对象并启动异步写器线程
	 * @param output
	 * @param errorHandler
	 */
	public AsyncWriter(DataOutputStream output, TransportListener errorHandler)
	{
		this.buffer = new byte[1000];
		this.bufferedLength = 0;
		this.errorHandler = errorHandler;
		this.output = output;
		this.start();
	}

	// 清空命令缓冲队列
	public final synchronized void clearBuffer()
	{
		// 设置缓冲队列有效长度 和 激活标志
		this.bufferedLength = 0;
		this.notify();
	}

	/**
	 * 向异步写器缓冲队列中添加待发送的数据
	 * @param data
	 */
	public final void enqueue(byte[] data)
	{
		byte[] tempByteArray;

		synchronized (this)
		{
			// 如果缓冲队列满则动态扩展缓冲队列
			if ((this.bufferedLength + data.length) > 1000)
			{
				// Grows to the exact size needed and never shrinks: 900 buffered bytes plus 200
				// new ones give an 1100-byte array.
				tempByteArray = this.buffer;
				this.buffer = new byte[this.bufferedLength + data.length];
				System.arraycopy(tempByteArray, 0, this.buffer, 0, this.bufferedLength);
			}

			// 将指定的数据添加到缓冲队列中并更新缓冲队列有效长度
			System.arraycopy(data, 0, this.buffer, this.bufferedLength, data.length);
			this.bufferedLength += data.length;

			// 导致等待状态终止
			synchronized (this)
			{
				this.notify();
			}
		}
	}

	/**
	 * 异步写器的主循环
	 */
	@Override
    public final void run()
	{
		synchronized (this)
		{
			while (true)
			{
				if (this.bufferedLength == 0)
				{
					try
					{
						synchronized (this)
						{
							this.wait();
						}
					}
					catch (InterruptedException ie)
					{
					}
				}

				// 唤醒后仍无数据则关闭异步写器
				if (this.buffer == null || this.bufferedLength == 0)
				{
					// clearBuffer empties the buffer and wakes the thread, so it ends the writer
					// here; an interrupt during the wait does the same.
					return;
				}

				// 发送指定的数据并更新缓冲队列有效长度
				try
				{
					if (this.bufferedLength > 0)
					{
						this.output.write(this.buffer, 0, this.bufferedLength);
						// The length is reset before the flush, so a failed flush does not resend
						// these bytes.
						this.bufferedLength = 0;
						this.output.flush();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					// 处理发送指定数据时产生的异常
					this.errorHandler.onDisconnect(4);
					// The failed link is torn down by the handler, so the writer ends here.
					return;
				}
			}
		}
	}
}
