package tvgame.net;

import java.util.Arrays;
import java.util.Vector;

/**
 * 通信数据类, 主要用于相关数据的描述
 *
 */
public final class DataCodec
{
	public Slot header = new Slot();
	public String password = "";
	public static short screenWidth = 0;
	
	public Vector fields = new Vector();    // 域名信息(int,String)
	public Vector entries = new Vector();
	public RoomClient handler;              // 消息响应接口
	
	private static DataCodec instance = null;
	
	public static short protocolVersion = 8;
	public static int sessionId = 0;
	public static int errorCode = 0;
	public static String key = "";
	public static int userId = 0;
	public static String userName = "";
	public static int roomId = 0;
	public static boolean ready = false;
	public static boolean active = false;
	public static boolean connected;
	public static String separator = "/";
	public static int port = 80;
	public static int timeoutSeconds = 50;
	public static int sendCount;
	public static int receiveCount;
	// Network type from Transport.updateNetworkType: 1 none, 2 wap, 3 direct (socket).
	public static int networkType;
	// HTTP gateway host (port is port) and the game server it connects to (serverHost:serverPort). The
	// midlet sets them from the settings game_host / game_port.
	public static String host = "";
	public static String serverHost = "";
	public static int serverPort;
	public static int screenHeight;

	/**
	 * 为一个字节赋值
	 * 
	 * @param hex
	 * @param lo
	 * @return
	 */
	public static byte hexPair(char hex, char lo)
	{ 
		// The first character gives the high nibble: hexPair('3', 'F') is 0x3F. Characters that
		// are not hex digits count as 0.
		return (byte)((hexDigitValue(hex) << 4) | hexDigitValue(lo)); 
	}

	/**
	 * 辅助函数, 计算一个十六进制数字的数值
	 * @param ch
	 * @return
	 */
	private static byte hexDigitValue(char ch)
	{
		switch (ch)
		{
			case 'a':
			case 'A':
				return 10;
			case 'b':
			case 'B':
				return 11;
			case 'c':
			case 'C':
				return 12;
			case 'd':
			case 'D':
				return 13;
			case 'e':
			case 'E':
				return 14;
			case 'f':
			case 'F':
				return 15;
			default:
				return Character.isDigit(ch) ? (byte) (ch - '0') : 0;
		}
	}

	/**
	 * 获取控制器实例
	 * @return
	 */
	public static DataCodec getInstance()
	{
		// Created on the first call. Later calls return the same object.
		if (instance == null)
		{
			instance = new DataCodec();
		}
		return instance;
	}
	
	/**
	 * 将低位在前的字节数组转换为十进制字符串
	 * @param unsigned
	 * @param signed 为 true 时按有符号数处理
	 * @return
	 */
	public static String toDecimalString(byte[] unsigned, boolean signed)
	{
		// 两个缓冲区, 阻止频繁分配内存
		
		StringBuffer digits = new StringBuffer();
		StringBuffer  pad  = new StringBuffer();
		
		int len = 4;             // 缓冲区长度
		// Four base-100000 groups, decimal[0] most significant. Their 20 digits cover any 8-byte
		// value, up to 18446744073709551615.
		int decimal[] = new int[4];  // 结果缓冲区

		// 复制数据
		boolean negative = false;
		byte td[] = new byte[unsigned.length];	// 序列
		// With signed set and a negative top byte, the magnitude is converted and a '-' is added
		// at the end. An empty array with signed true throws.
		if (signed && unsigned[unsigned.length - 1] < 0)
		{
			td = twosComplement(unsigned);
			negative = true;
		}
		else
		{
			System.arraycopy(unsigned, 0, td, 0, unsigned.length);
		}

		// 将二进制数转化为十进制数，每组保存5 位十进制数字
		int i, k;

		// Horner's rule from the top byte down: each step multiplies all groups by 256, adds the
		// byte, then carries. Bytes {0x40, 0x42, 0x0F, 0x00} give decimal[2] = 10 and decimal[3] =
		// 0, printed as "1000000".
		for (k = td.length - 1; k >= 0; k--)
		{
			i = td[k];
			
			if (i < 0)
			{
				i = 256 + i;
			}

			// 计算并检查结果缓冲区上限
			decimal[3] = i + decimal[3] * 256;
			// Each group is multiplied before the carry from the group below is added, so the
			// carry is not scaled twice.
			decimal[2] = decimal[2] * 256;
			decimal[1] = decimal[1] * 256;
			decimal[0] = decimal[0] * 256;

			if (decimal[3] > 99999)
			{
				decimal[2] += decimal[3] / 100000;
				decimal[3] = decimal[3] % 100000;
			}

			if (decimal[2] > 99999)
			{
				decimal[1] += decimal[2] / 100000;
				decimal[2] = decimal[2] % 100000;
			}

			if (decimal[1] > 99999)
			{
				decimal[0] += decimal[1] / 100000;
				decimal[1] = decimal[1] % 100000;
			}
		}


		boolean fixnum = false;

		// 生成十进制数据串
		for (k = 0; k < len; k++)
		{
			// Leading zero groups are skipped. The first non-zero group is printed as is, and all
			// later groups are zero-padded to five digits. A zero value gives "0".
			if (decimal[k] == 0 && (!fixnum))
			{
				continue;
			}

			if (fixnum)
			{
				// 格式化结果
				pad.setLength(0);
				pad.append(decimal[k]);
				
				int itmp = pad.length();
				
				// 补足5 位
				for (i = 0; i < (5 - itmp); i++)
				{
					pad.insert(0, '0');
				}
				
				// 保存结果
				digits.append(pad);
			}
			else
			{
				// 转换结果
				digits.append(decimal[k]);
				fixnum = true;
			}
		}

		if (digits.length() == 0)
		{
			return "0";
		}

		// 添加负号
		if (negative)
		{
			digits.insert(0, '-');
		}
		
		return digits.toString();
	}	
	
	/**
	 * 复制数据
	 * @param source
	 * @param dest
	 */
	public static void copyBytes(byte[] source, byte[] dest)
	{
		// dest must be at least as long as source.
		for (int i = 0; i < source.length; i++)
		{
			dest[i] = source[i];
		}
	}	
	
	/**
	 * 长整型加（减）法器, 使用补码算法完成两个InfInt 长整型的加（减）法。
	 * @param value
	 * @param addend
	 * @param add
	 */
	public static void addOrSubtract(byte[] value, byte[] addend, boolean add)
	{
		// value is changed in place, and both arrays are little-endian. add true adds addend to
		// value and false subtracts it. A negative addend flips this, and only its magnitude is
		// used.
		int sign = 1;

		// 转化方式
		byte tbyte[];

		// 进位或借位
		int lack = 0;

		// 加数符号与运算方式不一致时改为减去其绝对值
		if (addend[addend.length - 1] >= 0 ^ add)
		{
			sign = 0;
		}

		// 取加数的绝对值
		tbyte = twosComplement(addend);

		// 执行加法
		if (sign == 1)
		{
			// value is treated as unsigned. A carry out of the top byte sets every byte to 0xFF
			// instead of wrapping. {0xFF, 0x00} plus {0x01} gives {0x00, 0x01}.
			for (int i = 0; i < value.length; i++)
			{
				// value[i]
				int current = value[i];
				if (current < 0)
				{
					current = 256 + current;
				}

				int temp = 0;

				// tbyte[i]
				if (i < tbyte.length)
				{
					temp = tbyte[i];
					if (temp < 0)
					{
						temp = 256 + temp;
					}
				}

				// 无须计算
				if (temp == 0 && lack == 0)
				{
					// Bytes with nothing to add and no carry are left as they are. addend bytes
					// beyond value.length are ignored.
					continue;
				}

				// 计算
				int result = current + temp;
				if (lack != 0)
				{
					result = result + 1;
				}

				if (result >= 256)
				{
					// 溢出处理
					if (i == value.length - 1)
					{
						for (int j = 0; j < value.length; j++)
						{
							value[j] = -1;
						}
						return;
					}
					// 进位
					lack = 1;
				}
				else
				{
					lack = 0;
				}

				// 保存结果
				value[i] = (byte) result;
			}
		}
		else
		{
			// 减法
			for (int i = 0; i < value.length; i++)
			{
				// value[i]
				int current = value[i];
				if (current < 0)
				{
					current = 256 + current;
				}

				int temp = 0;

				// tbyte[i]
				if (i < tbyte.length)
				{
					temp = tbyte[i];
					if (temp < 0)
					{
						temp = 256 + temp;
					}
				}

				// 无须计算
				if (temp == 0 && lack == 0)
				{
					continue;
				}

				// 计算
				int result = current - temp;
				if (lack != 0)
				{
					result = result - 1;
				}

				// A borrow out of the top byte clamps value to zero.
				if (result < 0)
				{
					// 溢出处理
					if (i == value.length - 1)
					{
						for (int j = 0; j < value.length; j++)
						{
							value[j] = 0;
						}
						break;
					}
					// 借位
					result = 256 + result;
					lack = 1;
				}
				else
				{
					lack = 0;
				}

				// 保存结果
				value[i] = (byte) result;
			}
		}
	}


    /**
	 * 将十进制字符串转换为八字节的数组，低位在前高位在后；isDec 为 false 时反转字节顺序。
	 * 超出64 位无符号整数范围或无法解析时返回 null。
	 * @param value
	 * @param isDec
	 * @return
	 */
	public static byte[] parseKeyString(String value, boolean isDec)
	{
		// Null or blank input gives eight zero bytes, not null. Non-digit input makes parseInt
		// throw and the method return null.
		byte[] infData = new byte[8];

		// 检验参数的可用性
		if (value == null || value.trim().equals(""))
		{
			return infData; // 无效的字符串参数
		}

		// 去掉左右空格
		value = value.trim();

		// 超出64 位无符号整数范围
		if (value.length() > 20 || (value.length() == 20 && value.compareTo("18446744073709551615") > 0))
		{
			// For two 20-character digit strings, string order equals numeric order, so this
			// rejects values above 2^64 - 1.
			return null;
		}

		int i, j;
		int longML = 9;
		int maxL = 4; // 缓冲区长度

		// 解码缓冲区
		int groups[] = new int[3];

		// 用于存放中间结果的缓冲区
		int maxs = 0;

		// 分组话数据
		do
		{
			try
			{
				// 获得字符串最后longML 位字符，并截断字符串
				if (value.length() > (longML + 1))
				{
					// Splits the digits into base-10^9 groups from the right, groups[0] lowest. A
					// 10-digit remainder stays whole if it fits an int; otherwise its first digit
					// becomes the next group. After the loop, maxs is the index of the highest
					// group. "12345678901" gives groups[0] = 345678901, groups[1] = 12, maxs = 1.
					groups[maxs] = Integer.parseInt(value.substring(value.length() - longML));
					value = value.substring(0, value.length() - longML);
				}
				else
				{
					// 单组数据, 并退出循环
					if (value.length() == (longML + 1))
					{
						String prebase = "2147483647";
						if (value.compareTo(prebase) > 0)
						{
							// 溢出标记
							maxs += 1;
							groups[maxs - 1] = Integer.parseInt(value.substring(value.length() - longML));
							groups[maxs] = Integer.parseInt(value.substring(0, 1));
						}
						else
						{
							groups[maxs] = Integer.parseInt(value);
						}
					}
					else
					{
						groups[maxs] = Integer.parseInt(value);
					}
					break; // 跳出do _while 循环
				}
			}
			catch (Exception e) // 捕获所有的异常
			{
				return null;
			}
			maxs++;
		}
		while (maxs < 3);

		// 先转换为64 位二进制数据，并保存在数组中
		for (j = 0; j < maxL; j++)
		{
			// Single group: "1000000000" gives {0x00, 0xCA, 0x9A, 0x3B, 0, 0, 0, 0}.
			infData[j] = (byte) (groups[0] >> (j * 8) & 0xFF);
		}

		// 对大于10 位的数据要分组处理, 然后逐组合并
		if (maxs >= 1)
		{
			// 中间组与高位组的缓存
			byte[] middle = new byte[8];
			byte[] high = new byte[8];

			// 将各组数值写入各自的缓存
			for (j = 0; j < maxL; j++)
			{
				if (groups[0] != 0)
				{
					infData[j] = (byte) (groups[0] >> (j * 8) & 0xFF);
				}
				if (groups[1] != 0)
				{
					middle[j] = (byte) (groups[1] >> (j * 8) & 0xFF);
				}
				if (groups[2] != 0)
				{
					high[j] = (byte) (groups[2] >> (j * 8) & 0xFF);
				}

			}

			if (groups[2] != 0)
			{
				// 高位组乘以10 的9 次方后加入中间组
				for (i = 0; i < 30; i++)
				{
					// Multiplies by 10^9 with shift-and-add over the 30 bits of 1000000000. middle
					// then holds mid + high * 10^9.
					if ((1000000000 >> i & 1) == 1)
					{
						addOrSubtract(middle, shiftLeft(high, i), true);
					}
				}
			}

			// 中间组乘以10 的9 次方后加入结果
			for (i = 0; i < 30; i++)
			{
				if ((1000000000 >> i & 1) == 1)
				{
					// Adds middle * 10^9 to the low group: 345678901 + 12 * 10^9 = 12345678901. A
					// zero ninth byte keeps a shifted middle with its top bit set from counting as
					// negative.
					addOrSubtract(infData, Arrays.copyOf(shiftLeft(middle, i), 9), true);
				}
			}
		}

		// isDec false yields big-endian order.
		if (!isDec)
		{
			// 反转字节顺序
			byte inter;
			for (i = 0; i < 4; i++)
			{
				inter = infData[i];
				infData[i] = infData[7 - i];
				infData[7 - i] = inter;
			}
		}

		return infData;
	}


	/**
	 * 以二进制数组表示的数据的二进制补码算法, 如果参数为负数,则取出二进制参数值的补码(参数数据不变），否则直接复制
	 * @param source
	 * @return
	 */
	private static byte[] twosComplement(byte[] source)
	{
		int i;

		boolean carry = false;
		byte destbyte[] = new byte[source.length];
		// Negative input comes back as its magnitude, by inverting and adding 1 with carry. {0xFF,
		// 0xFF} gives {0x01, 0x00}, and {0x00, 0x80} gives {0x00, 0x80}, read unsigned as 32768.
		// source is never modified, and an empty array throws.
		if (source[source.length - 1] < 0)
		{
			// 源缓冲区
			for (int k = 0; k < source.length; k++)
			{
				i = source[k];
				i = ~i;
				// 负数补码转换
				if (i < 0)
				{
					i = 256 + i;
				}

				// 负数补码到原码
				if (carry || k == 0)
				{
					i = i + 1;
					carry = false;
				}

				if (i > 0xFF)
				{
					i = i & 0xFF;
					carry = true;
				}
				destbyte[k] = (byte) i;
			}
		}
		else
		{
			System.arraycopy(source, 0, destbyte, 0, source.length);
		}

		return destbyte;
	}

	/**
	 * 以二进制数组表示的位左移操作
	 * @param source
	 * @param count
	 * @return
	 */
	private static byte[] shiftLeft(byte[] source, int count)
	{
		if (source == null || count < 0)
		{
			return null;
		}

		int i;
		int maxL = 8; // 缓冲区长度

		// 以字节为单位的移位数量, 剩余的移位数量
		int move = count / 8;
		int shift = count % 8;
		int residue = 1;
		// The result is always 8 bytes and bits pushed past byte 7 are lost. source must hold at
		// least 8 - count/8 bytes.
		byte destbyte[] = new byte[maxL];

		// 按字节移位
		for (int k = 0; k < maxL - move; k++)
		{
			// 计算当前的剩余值
			if (k == 0)
			{
				residue = 0;
			}
			else
			{
				i = source[k - 1];
				if (i < 0)
				{
					i += 256;
				}
				// Carries the top shift bits of the previous byte into this one; with shift 0 this
				// is 0. Shifting {0x81, 0, ...} by 1 gives {0x02, 0x01, ...}.
				residue = i >> (8 - shift);
			}

			// 结果 前部的剩余值 + 后部保留字节
			residue = residue | (source[k] << shift);
			destbyte[k + move] = (byte) residue;
		}

		return destbyte;
	}
	
	/**
	 * 比较两个长整型是否相等
	 * @param dest
	 * @param source
	 * @return
	 */
	public static boolean arraysEqual(byte[] dest, byte[] source)
	{
		// Only dest.length bytes are compared. source must be at least as long, and a longer
		// source matching on that prefix counts as equal.
		for(int i = 0; i < dest.length; i++)
		{
			if(dest[i] != source[i])
			{			
				return false;
			}
		}
		return true;	
	}	
	
	/**
	 * 依域名ID检索域名
	 * @param fieldId
	 * @return
	 */
	public final String getFieldValue(int fieldId)
	{
		// Returns the first field with the id, or "" if there is none. Every element must be a
		// Record.
		for (int j = 0; j < this.fields.size(); j++)
		{
			Record field = (Record) this.fields.elementAt(j);
			if (field.id == fieldId)
			{
				return field.name;
			}
		}
		return "";
	}
	
	/**
	 * 请求/响应有效性验证码
	 * @param output
	 * @throws ProtocolException
	 */
	public final void writeKey(PacketBuffer output) throws ProtocolException
	{
		for (int j = 0; j < nextKey.length; j++) output.writeByte(nextKey[j]);
	}   	
	
	/**
	 * 写入两组验证码和密码
	 * @param output
	 * @throws ProtocolException
	 */
	public final void writeFull(PacketBuffer output) throws ProtocolException
	{
		writeKey(output);
		for (int j = 0; j < lastKey.length; j++) output.writeByte(lastKey[j]);
		// The password goes in a 16-width field after both 8-byte keys.
		output.writeString(password, 16); 
	}   		
	
	/**
	 * 读取两组验证码和密码
	 * @param input
	 */
	public final void readFull(PacketBuffer input) throws PacketUnderflowException
	{
		// Reads lastKey before nextKey, the reverse of the order writeFull sends them. header.keyA
		// and keyB receive the same bytes.
		for (int j = 0; j < lastKey.length; j++) lastKey[j] = header.keyA[j] = input.readByte();
		for (int j = 0; j < nextKey.length; j++) nextKey[j] = header.keyB[j] = input.readByte();
		password = input.readString(16);	
	}   		

	public byte[] lastKey = new byte[8];
	public byte[] nextKey = new byte[8];  
	
}
