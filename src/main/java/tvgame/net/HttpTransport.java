/*
 * Runs a background thread that posts queued packets to an HTTP server as framed request bodies
 * and passes reply data to the TransportListener. send adds a packet and starts or wakes the
 * thread. run packs the queue into one frame carrying the session id and a request counter, or
 * sends the fixed header as a poll, then parses the reply. The first reply of a session supplies
 * the session id, and a packet with command 800 forces a new session. Sent entries stay queued
 * until their reply is handled, so a retried request resends the same batch. A Watchdog replaces
 * the thread when it stalls.
 */
package tvgame.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import tvgame.gamebase.BitmapUtil;

public final class HttpTransport extends Transport
		implements
			Runnable {
	/**
	 * -1 until the first reply of a session supplies four little-endian bytes; it is written into
	 * bytes 3 to 6 of each frame.
	 */
	private int sessionId;
	/**
	 * Outgoing packets in order, each a byte array whose bytes 4 and 5 hold a little-endian
	 * command number.
	 */
	public Vector queue;
	public String address;
	public int portNo;
	public Thread thread;
	public boolean keepAlive;
	private boolean finishing;
	private boolean retrying;
	/**
	 * Consecutive failed requests while a session exists; back to 0 when a reply is fully
	 * consumed.
	 */
	private int failures;
	/**
	 * The server echoes it in reply bytes 4 and 5; it runs from 100 to 999 and restarts at 100
	 * with each new session.
	 */
	private int requestCounter;
	/**
	 * -1 means no batch is fixed yet, 0 means the last request carried no queued packets, and a
	 * positive value is how many leading queue entries the in-flight request holds.
	 */
	private int sentCount;
	private ByteArrayInputStream inputStream;
	private OutputStream outputStream;
	Watchdog watchdog;
	private HttpPost request;
	/**
	 * A fixed 17-byte frame without queued packets, used as a poll; initHeader fills its constant
	 * bytes and run writes bytes 3 to 8 before each use.
	 */
	private byte[] header;
	private byte[] outBuffer;
	HttpParams params;

	public HttpTransport(TransportListener listener) {
		this.sessionId = -1;
		this.queue = new Vector();
		this.address = "";
		this.portNo = 0;
		this.keepAlive = true;
		this.finishing = false;
		this.retrying = false;
		this.failures = 0;
		this.requestCounter = 100;
		this.sentCount = -1;
		this.watchdog = null;
		this.header = new byte[17];
		// Frame assembly area, grown when a batch needs more room and cut back to 1000 bytes after
		// each send.
		this.outBuffer = new byte[1000];
		this.params = new BasicHttpParams();
		super.listener = listener;
		this.initHeader();
		// Apache HttpClient connect and read timeouts, both 10 seconds; a read timeout reaches run
		// as SocketTimeoutException.
		this.params.setParameter("http.connection.timeout", 10000);
		this.params.setParameter("http.socket.timeout", 10000);
	}
	public HttpTransport(TransportListener listener, String ipAddress,
			int portNumber) {
		this.sessionId = -1;
		this.queue = new Vector();
		this.address = "";
		this.portNo = 0;
		this.keepAlive = true;
		this.finishing = false;
		this.retrying = false;
		this.failures = 0;
		this.requestCounter = 100;
		this.sentCount = -1;
		this.watchdog = null;
		this.header = new byte[17];
		this.outBuffer = new byte[1000];
		this.params = new BasicHttpParams();
		super.listener = listener;
		this.address = ipAddress;
		this.portNo = portNumber;
		this.initHeader();
		this.params.setParameter("http.connection.timeout", 10000);
		this.params.setParameter("http.socket.timeout", 10000);
	}
	/**
	 * Bytes 1 and 2 hold 13, the count of bytes between them and the closing byte at 16: four for
	 * the session id, two for the counter and seven at 9 to 15, the last of which is the protocol
	 * version.
	 */
	private void initHeader() {
		this.header[0] = 123;
		this.header[1] = 13;
		this.header[2] = 0;
		this.header[9] = 7;
		this.header[10] = 0;
		this.header[11] = 0;
		this.header[12] = 0;
		this.header[13] = 35;
		this.header[14] = 3;
		this.header[15] = (byte) DataCodec.protocolVersion;
		this.header[16] = 125;
	}
	private void closeStreams() {
		if (this.inputStream != null) {
			try {
				this.inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.inputStream = null;
		}

		if (this.outputStream != null) {
			try {
				this.outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.outputStream = null;
		}
		if (this.request != null) {
			try {
				this.request.abort();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.request = null;
		}
		// With no listener left the transport shuts itself down, marking idle first so that abort
		// takes its teardown path.
		if (super.listener == null) {
			super.idle = true;
			this.abort();
		}
	}
	@Override
	public final void stop() {
		if (this.thread != null) {
			this.abort();
		}
		// No thread is started here; the next send creates one.
		this.begin();
	}
	@Override
	public final boolean connect(String ip, int port) {
		// A second connect to the same endpoint is refused while a session is active; any other
		// call drops the current request and restarts.
		if (this.address.equals(ip) && this.portNo == port && !super.idle) {
			return false;
		}
		if (this.thread != null) {
			this.closeStreams();
		}
		this.address = ip;
		this.portNo = port;
		this.begin();
		return true;
	}
	@Override
	public final boolean send(byte[] data) {
		this.queue.addElement(data);
		int cmdValue;
		int i;

		cmdValue = 0;
		i=0;
		// Reads the command from bytes 4 and 5 little-endian, adding 256 to negative bytes; 0x20
		// and 0x03 give 32 + 768 = 800.
		while (i<2) {
			int value = data[i + 4];
			if (value < 0)
				value = value + 256;

			cmdValue += value << i * 8;
			++i;
		}
		// A new thread starts when none exists, or when the transport is idle and a command-800
		// packet asks for a new session; otherwise a thread paused in wait(1500) is woken.
		if (this.thread == null
				|| (this.thread != null && this.idle && !this.retrying && cmdValue == 800)) {
			(this.thread = new Thread(this)).start();
		} else
			synchronized (this) {
				this.notify();
			}
		return true;
	}
	@Override
	public final void begin() {
		// finishing stays true until a session id arrives. While it is set, a network error is
		// reported as onDisconnect(0) and the thread ends.
		this.finishing = true;
		this.keepAlive = true;
		// The thread itself is created by send or by the Watchdog, not here.
		super.listener.sendRequest(1);
		BitmapUtil.logLine("----------------ClientHttp----start()");
	}
	@Override
	public final void abort() {
		DataCodec.ready = false;
		// Two-step shutdown: on an active transport the first call only marks it idle and notifies
		// the listener; a call made while idle cancels the watchdog and clears thread, which ends
		// run at its next check.
		if (super.idle || super.listener == null) {
			if (this.watchdog != null) {
				this.watchdog.cancel();
				this.watchdog = null;
			}
			super.connected = false;
			this.thread = null;
			return;
		} else {
			super.idle = true;
			super.listener.sendRequest(2);
			return;
		}
	}
	/**
	 * Clears session and queue state but leaves the thread and the watchdog running.
	 */
	public final void resetState() {
		this.sessionId = -1;
		this.queue.removeAllElements();
		this.failures = 0;
		this.requestCounter = 100;
		this.sentCount = -1;
		super.connected = false;
		super.idle = true;
		super.bufferedLength = 0;
	}
	@Override
	public final void run() {
		String threadName = null;
		boolean needReset = false;
		// Default thread names are unique, so a changed name on this.thread means the Watchdog has
		// started a replacement and this thread must quit without touching shared state.
		threadName = this.thread.getName();
		while (this.thread != null) {

			try {
				needReset = false;
				byte[] requestData;
				synchronized (this) {
					// Both constructors and begin set keepAlive to true, so this pause happens
					// only after keepAlive has been cleared; otherwise the next request goes out
					// at once.
					if (this.queue.size() == 0 && !this.keepAlive) {
						this.wait(1500);
					}
				}
				if (super.idle)
				{
					super.connected = false;
				}
				// The URL uses host and port inherited from Transport, not address and portNo.
				this.request = new HttpPost((new StringBuilder())
						.append("http://").append(super.host).append(":")
						.append(super.port)
						.toString());
				ByteArrayEntity entity;
				if (this.queue.size() != 0 && this.sentCount != 0) {
					int payloadLen = 0;
					int index = 0;
					int offset = 9;
					// With sentCount positive the loop stops after that many entries, so a retry
					// resends exactly the earlier batch; with -1 it packs the whole queue and
					// records its size at the last entry.
					while (index < this.queue.size() && index != this.sentCount) {
						requestData = (byte[]) this.queue.elementAt(index);
						int cmdValue = requestData[5];
						if (cmdValue < 0)
							cmdValue = cmdValue + 256;
						cmdValue = (cmdValue << 8) + requestData[4];
						if (cmdValue == 800 && this.sessionId != -1) {
							// a packet with command 800 needs a fresh session, send only what precedes it
							needReset = true;
							this.sentCount = index;
							break;
						}
						int newPayloadLen = requestData.length + payloadLen;
						// Leaves room for the 9 leading bytes and the closing byte: packets of 600
						// and 500 bytes need 1110, so the buffer grows to 2000.
						if (newPayloadLen + 10 > this.outBuffer.length) {
							byte[] temp = new byte[Math.max(2000, newPayloadLen + 10)];
							System.arraycopy(this.outBuffer, 0, temp, 0, this.outBuffer.length);
							this.outBuffer = null;
							this.outBuffer = temp;
						}
						System.arraycopy(requestData, 0,
								this.outBuffer, offset,
								requestData.length);
						offset = requestData.length + offset;
						if (index == this.queue.size() - 1)
							this.sentCount = this.queue.size();
						payloadLen = newPayloadLen;
						index++;
					}

					// frame: '{', length, session id, chunk counter, payload, '}'
					this.outBuffer[0] = 123;
					// The length counts session id, counter and payload: packets of 20 and 30
					// bytes give 50 + 6 = 56, in a 60-byte frame closed at index 59.
					this.outBuffer[1] = (byte) (payloadLen + 6);
					this.outBuffer[2] = (byte) ((payloadLen + 6) >> 8);

					if (this.sessionId == -1) {
						this.outBuffer[3] = 0;
						this.outBuffer[4] = 0;
						this.outBuffer[5] = 0;
						this.outBuffer[6] = 0;
					} else {
						this.outBuffer[3] = (byte) this.sessionId;
						this.outBuffer[4] = (byte) (this.sessionId >> 8);
						this.outBuffer[5] = (byte) (this.sessionId >> 16);
						this.outBuffer[6] = (byte) (this.sessionId >> 24);
					}
					this.outBuffer[7] = (byte) this.requestCounter;
					this.outBuffer[8] = (byte) (this.requestCounter >> 8);
					this.outBuffer[payloadLen + 9] = 125;
					requestData = new byte[payloadLen + 10];
					System.arraycopy(this.outBuffer, 0, requestData, 0,
							payloadLen + 10);
					entity = new ByteArrayEntity(requestData);
					// Shrinking happens only after the frame has been copied into requestData.
					if (this.outBuffer.length > 1000) {
						this.outBuffer = null;
						this.outBuffer = new byte[1000];
					}
				} else {
					// Reached with an empty queue or after a poll: the header goes out alone with
					// the current session id and counter.
					this.sentCount = 0;
					this.header[3] = (byte) this.sessionId;
					this.header[4] = (byte) (this.sessionId >> 8);
					this.header[5] = (byte) (this.sessionId >> 16);
					this.header[6] = (byte) (this.sessionId >> 24);
					this.header[7] = (byte) this.requestCounter;
					this.header[8] = (byte) (this.requestCounter >> 8);
					entity = new ByteArrayEntity(this.header);
				}

				DefaultHttpClient httpclient = new DefaultHttpClient();
				this.request.setHeader("Content-Type", "binary/octet-stream");
				this.request.setParams(this.params);
				this.request.setEntity(entity);
				if (this.thread == null) {
					this.closeStreams();
					break;
				}
				// The watchdog is reset before and after each execute, so only a request left
				// unanswered moves it toward a restart.
				if (this.watchdog == null) {
					(this.watchdog = new Watchdog(this, this)).start();
				} else
					this.watchdog.reset();
				HttpResponse response;
				int status;
				response = httpclient.execute(this.request);
				status = response.getStatusLine().getStatusCode();
				if (this.thread == null) {
					this.closeStreams();
					break;
				}
				// execute may return after the Watchdog has swapped threads; the old thread leaves
				// here.
				if (!threadName.equals(this.thread.getName())) {
					return;
				}
				this.watchdog.reset();
				if (status != 200) {
					throw new IOException((new StringBuilder())
							.append("response=").append(status).toString());
				}
				requestData = EntityUtils.toByteArray(response.getEntity());
				this.inputStream = new ByteArrayInputStream(requestData);
				// Each reply is parsed on its own: bytes left from a dropped one are discarded.
				super.bufferedLength = 0;
				int idleCount = 0;
				boolean checked = false;
				int handled = 0;
				// bufferedLength counts the reply bytes held in buffer.
				while (this.thread != null) {
					int avail = this.inputStream.available();
					int nextIdle = idleCount + 1;
					// While no session exists, each pass marks the transport connected and not
					// idle and calls the listener's sendPendingRequest.
					if (this.sessionId == -1) {
						this.requestCounter = 100;
						super.idle = false;
						super.connected = true;
						super.listener.sendPendingRequest();
					}
					if (avail > 0) {
						// Grows buffer to exactly the bytes needed, keeping what it already holds.
						if (super.bufferedLength + avail > this.buffer.length) {
							byte[] old = this.buffer;
							this.buffer = null;
							this.buffer = new byte[super.bufferedLength + avail];
							System.arraycopy(old, 0, this.buffer, 0,
									old.length);
						}
						if (avail > 0) {
							super.bufferedLength = this.inputStream.read(
									this.buffer, super.bufferedLength, avail)
									+ super.bufferedLength;
							idleCount = 0;
						}
						int pos;
						if (super.connected) {
							if (this.sessionId == -1) {
								// the first reply carries the new session id
								this.sessionId = 0;
								// Bytes 0 to 3 form the id little-endian: 0x05, 0x01, 0 and 0 give
								// 5 + 256 = 261.
								for (int i = 0; i < 4; i++) {
									int value = this.buffer[i];
									if (value < 0) {
										value = value + 256;
									}
									this.sessionId = (value << i * 8)
											+ this.sessionId;
								}
								// Entries sent with the session request count as delivered; the
								// rest of the reply is dropped and the read loop ends.
								for (int i = 0; i < this.sentCount; i++) {
									this.queue.removeElementAt(0);
								}
								this.finishing = false;
								this.sentCount = -1;
								super.bufferedLength = 0;
								this.retrying = false;
								break;
							}
							if (super.bufferedLength > 12) {
								if (!checked) {
									// Checked once per reply: a counter other than requestCounter
									// drops the reply and leaves queue and sentCount as they are,
									// so the same batch goes out again.
									int counter = 0;
									for (int i = 0; i < 2; i++) {
										int value = this.buffer[i + 4];
										if (value < 0) {
											value = value + 256;
										}
										counter = (value << i * 8) + counter;
									}
									if (counter != this.requestCounter) {
										this.closeStreams();
										break;
									}
									checked = true;
								}
								// The command sits in bytes 10 and 11, little-endian.
								int cmdValue = 0;
								for (int i = 0; i < 2; i++) {
									int value = this.buffer[i + 10];
									if (value < 0)
										value = value + 256;
									cmdValue = (value << i * 8) + cmdValue;
								}
								if (!threadName.equals(this.thread.getName())) {
									return;
								}
								switch (cmdValue) {
									// Command 804 counts as consumed up to position 13.
									case 804 :
										pos = 13;
										break;
									case 805 :
									case 806 :
									case 807 :
										// These commands take the IOException path and count as
										// failed requests.
										throw new IOException(
												(new StringBuilder())
														.append("response=")
														.append(cmdValue)
														.toString());
									default :
										// onData receives the reply with data starting at offset 6
										// and returns how far it consumed; a return of 6 means
										// nothing was taken, so it becomes 0 and no compaction
										// happens.
										pos = super.listener.onData(
												this.buffer, super.bufferedLength, 6);
										if (pos == 6)
											pos = 0;
										break;
								}
							} else {
								// Too short to parse yet: the position from the previous pass is
								// kept.
								pos = handled;
							}
						} else {
							// Without a connection the whole reply is treated as consumed.
							pos = super.bufferedLength;
						}
						if (pos >= super.bufferedLength) {
							if (this.buffer.length > 1000) {
								this.buffer = null;
								this.buffer = new byte[1000];
							}
							super.bufferedLength = 0;
							// A fully consumed reply clears the failure streak.
							this.failures = 0;
							for (int i = 0; i < this.sentCount; i++) {
								this.queue.removeElementAt(0);
							}
							this.sentCount = -1;
							// A fully consumed reply completes the batch; the counter then wraps
							// from 999 back to 100.
							this.requestCounter = this.requestCounter + 1;
							if (this.requestCounter > 999)
							{
								this.requestCounter = 100;
							}
							break;
						}
						// Moves the unconsumed bytes back to offset 6, keeping the six-byte
						// prefix: with 50 bytes held and pos 20, 30 bytes move and bufferedLength
						// becomes 36.
						if (pos > 0) {
							System.arraycopy(this.buffer, pos,
									this.buffer, 6, super.bufferedLength - pos);
							super.bufferedLength = super.bufferedLength - pos + 6;
						}
						handled = pos;
						continue;
					}
					// With nothing left to read, each pass sleeps one second; the eleventh such
					// pass ends the loop, about ten seconds on.
					if (nextIdle > 10)
					{
						break;
					}
					Thread.sleep(1000);
					idleCount = nextIdle;
				}
				this.closeStreams();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				if (this.thread == null || !threadName.equals(this.thread.getName())) {
					return;
				}
				// Before a session exists, a network error ends the thread with onDisconnect(0).
				if (this.finishing) {
					this.thread = null;
					super.listener.onDisconnect(0);
					return;
				}
				if (this.finishing) {
					for (int i = 0; i < this.sentCount; i++) {
						this.queue.removeElementAt(0);
					}
					this.sentCount = -1;
					super.bufferedLength = 0;
					continue;
				}
				// With idle set, abort goes straight to teardown.
				if (this.thread == null || super.idle) {
					super.idle = true;
					this.closeStreams();
					this.abort();
					return;
				}
				this.closeStreams();
				if (this.thread == null) {
					super.idle = true;
					this.abort();
					break;
				}
				// Without a session there is nothing to retry: the listener's disconnect is called
				// and the loop ends.
				if (this.sessionId == -1 || super.idle) {
					super.listener.disconnect();
					break;
				}
				// Up to three consecutive failures are retried with the same batch, since
				// sentCount is kept. The fourth reports onDisconnect(1) and restarts the count.
				this.failures++;
				if (this.failures <= 3) {
					continue;
				}
				this.failures = 0;
				super.listener.onDisconnect(1);
			} catch (IOException e) {
				e.printStackTrace();
				if (this.thread == null || !threadName.equals(this.thread.getName())) {
					return;
				}
				if (this.finishing) {
					this.thread = null;
					super.listener.onDisconnect(0);
					return;
				}
				if (this.finishing) {
					for (int i = 0; i < this.sentCount; i++) {
						this.queue.removeElementAt(0);
					}
					this.sentCount = -1;
					super.bufferedLength = 0;
					continue;
				}
				if (this.thread == null || super.idle) {
					super.idle = true;
					this.closeStreams();
					this.abort();
					return;
				}
				this.closeStreams();
				if (this.thread == null) {
					super.idle = true;
					this.abort();
					break;
				}
				if (this.sessionId == -1 || super.idle) {
					super.listener.disconnect();
					break;
				}
				this.failures++;
				if (this.failures <= 3) {
					continue;
				}
				this.failures = 0;
				super.listener.onDisconnect(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				if (this.thread == null || !threadName.equals(this.thread.getName())) {
					return;
				}
				if (this.thread == null || super.idle) {
					super.idle = true;
					this.closeStreams();
					this.abort();
					return;
				}
				this.closeStreams();
				if (this.sessionId == -1 || super.idle) {
					super.listener.disconnect();
					break;
				}
				// Same retry rule as for network errors, but reported as onDisconnect(2).
				this.failures++;
				if (this.failures <= 3) {
					continue;
				}
				this.failures = 0;
				super.listener.onDisconnect(2);
			} catch (Exception e) {
				// Any other failure ends the transport at once if this thread is still current; a
				// superseded thread just returns.
				e.printStackTrace();
				if (this.thread != null && threadName.equals(this.thread.getName())) {
					this.closeStreams();
					if (this.watchdog != null) {
						this.watchdog.cancel();
						this.watchdog = null;
					}
					this.thread = null;
					super.idle = true;
					super.listener.onDisconnect(2);
					break;
				}
				return;
			}
			// The next batch is built with sessionId -1, so the command-800 packet is no longer
			// held back and the frame carries session id 0.
			if (needReset) {
				this.requestCounter = 100;
				super.idle = false;
				this.sessionId = -1;
				continue;
			}
			// A live session keeps the loop going; only a lost connection reaches the cleanup
			// below.
			if (super.connected) {
				continue;
			}
			this.requestCounter = 100;
			// Drops queued packets up to the first command-800 one, which then opens a new
			// session; if none is found the thread stops.
			if (this.queue.size() > 0) {
				boolean ok = false;
				while (this.queue.size() > 0) {
					byte[] d = (byte[])this.queue.elementAt(0);
					int cmdValue = d[5] << 8;
					if (cmdValue + d[4] == 800) {
						super.idle = false;
						this.sessionId = -1;
						ok = true;
						break;
					}
					this.queue.removeElementAt(0);
				}
				if (ok) {
					continue;
				}
			}
			if (this.watchdog != null) {
				this.watchdog.cancel();
				this.watchdog = null;
			}
			this.sessionId = -1;
			this.thread = null;
			break;
		}

		// A superseded thread leaves connected to its replacement.
		if (this.thread == null || threadName.equals(this.thread.getName()))
			super.connected = false;
	}
}
