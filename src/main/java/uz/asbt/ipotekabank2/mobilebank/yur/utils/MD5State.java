/*
 * Holds a running MD5 computation: four 32-bit chaining words set to the standard initial values,
 * a count and a 64-byte block buffer. The copy constructor gives the copy its own arrays, so
 * either state can go on without affecting the other.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

class	MD5State
{
	public MD5State()
	{    
	    state = new int[4];
	    state[0] = 0x67452301;
	    state[1] = 0xefcdab89;
	    state[2] = 0x98badcfe;
	    state[3] = 0x10325476;
	    count = 0L;
	    buffer = new byte[64];
	}

	public MD5State(MD5State md5state)
	{
		this();
		for(int i = 0; i < buffer.length; i++)
			buffer[i] = md5state.buffer[i];

		for(int j = 0; j < state.length; j++)
			state[j] = md5state.state[j];

		count = md5state.count;
	}

	int state[];
	long count;
	byte buffer[];
}
