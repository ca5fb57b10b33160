/*
 * Static helpers for the game. They read and write little-endian values on streams, load string
 * tables, and cut an image out of a pack with an optional palette swap. They also give access to
 * library packs, which are stored as a count byte followed by entries that each have a 2-byte
 * length and the entry's bytes. loadLib opens a pack and either reads every entry or leaves the
 * stream open; getFile and getBuffer then return an entry, reading it on demand through
 * readBuffer, which works forward and rewinds when it has to go back. The files arrays, the stream
 * and its position are shared static state for one pack at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class CGlobals
{
	/**
	 * Four-byte big-endian value that getImg asks getHEADER to find, so it can locate the palette
	 * inside image bytes.
	 */
	public static final int PLT_MASK		= 0x504C5445;
	static int num_files;
	/**
	 * One byte array per entry of the open pack; in lazy mode each starts as a one-byte
	 * placeholder.
	 */
	static byte[][] files;


	/**
	 * Format: a 4-byte little-endian count, then for each string a 2-byte little-endian length and
	 * one byte per character. A read error ends that string early and leaves the rest of it empty.
	 */
	public static String[] loadString(String resourseFile, final InputStream isi)
	{
		InputStream is = null;
		try
		{
			if(isi != null)
			{
				is = isi;
			}
			else
			{
				is = "".getClass().getResourceAsStream(resourseFile);
			}
		}
		catch(Exception ioe)
		{
			ioe.getMessage();
		}
		   
		DataInputStream dis = new DataInputStream(is);
		int nrString=0;

		try{
			// Bytes 03 00 00 00 give 3 strings.
			nrString = dis.readUnsignedByte();
			nrString += dis.readUnsignedByte()<<8;
			nrString += dis.readUnsignedByte()<<16;
			nrString += dis.readUnsignedByte()<<24;
		}catch(IOException ex)
		{
		}

		String [] stringuri = new String[nrString];

		for(int i=0;i<nrString;i++)
		{
			StringBuffer strB = new StringBuffer();

			int nrCar = 0;
			try{
				byte[] byteTmp = new byte[2];
				for(int ii=0;ii<2;ii++)
				{
					byteTmp[ii]=dis.readByte();
				}
				// The bytes are joined high byte last: 05 01 gives a length of 0x0105, or 261.
				for(int ii=1;ii>=0;ii--)
				{
					nrCar =(nrCar<<8)+(byteTmp[ii]&0x00FF);
				}

				for(int ii=0;ii<nrCar;ii++)
				{
					strB.append((char)dis.readByte());
				}
			}catch(Exception e)
			{
			}
			stringuri[i] = strB.toString();
		}
		// A stream opened here is closed here.
		try{
			if(isi == null) dis.close();
		}catch(Exception e)
		{
		}
		is = null;

		return stringuri;

	}

	/**
	 * Returns the first offset where four bytes read big-endian equal header, or -1. Searching 00
	 * 00 01 02 for 0x0102 matches at offset 0.
	 */
	static int getHEADER(int header, byte[] pngTemp)
	{
		int actualValue = 0;
		for(int i=0; i + 3 < pngTemp.length; i++)
		{
			actualValue = 0;
			for(int j=i; j < i+4; j++)
			{
				actualValue += (pngTemp[j] & 0x000000FF) << 8*(3-(j-i));
			}
			if(actualValue == header)
			{
				return i;
			}
		}
		return -1;
	}
	


	/**
	 * The pack starts with one byte and then a 2-byte offset for each image. At that offset lie a
	 * 2-byte length and the image bytes. Any later palette blocks follow the image.
	 */
	public static Image getImg(InputStream is, int image_id, int plt_number)
	{
		try{
			is.skip(1 + image_id * 2);
			int image_offset = readShort(is);
			// Reading the offset leaves the stream at 3 + 2*id, so this skip lands on the image.
			// For id 2 and offset 40: skip 5, read 2, skip 33, and the stream is at 40.
			is.skip(image_offset-(3 + image_id * 2));
			int image_len = readShort(is);
			byte imageTemp[] = new byte[image_len];
			is.read(imageTemp);
			// Palette 0 returns the image exactly as it is stored.
			if(plt_number == 0)
			{
				Image image = Image.createImage(imageTemp, 0, imageTemp.length);
				imageTemp = null;
				System.gc();
				return image;
			}

			//PLT
			int plt_offset = getHEADER(PLT_MASK, imageTemp) - 4;
			int nb_colors = ((imageTemp[plt_offset + 3 ] & 0x000000FF) +
							((imageTemp[plt_offset + 2 ] & 0x000000FF) << 8) +
							((imageTemp[plt_offset + 1 ] & 0x000000FF) << 16) +
							((imageTemp[plt_offset ] & 0x000000FF) << 24))/3;
			is.skip(1);
			
			// Each palette block is 3*nb_colors + 4 bytes, so with 16 colors, palette 3 skips 104
			// bytes.
			is.skip((plt_number -1) * (3 * nb_colors + 4));
			// Moves past the length and marker fields so the copy overwrites the color data and
			// the four bytes after it.
			plt_offset+=8;
			for(int i=0; i< (3*nb_colors+4); i++)
			{
				imageTemp[plt_offset + i] = readByte(is);
			}
			Image image=Image.createImage(imageTemp, 0, image_len);
			return image;
		} catch(Exception e)
		{
			// Any failure, such as a missing marker, ends with a null return.
			System.out.println("eroare fisier de resurse " + e.toString());
		}	
		return null;
	}

	static boolean loaded_all = false;
	static boolean [] file_loaded = null;
	static String libname = "";
	/**
	 * Stays open in lazy mode so that readBuffer can keep reading forward.
	 */
	static InputStream lib_is = null;
	/**
	 * Index of the entry lib_is last read; -1 means the stream sits just after the count byte.
	 */
	static int fileIndex = -1;



	/**
	 * Returns a new stream over the cached bytes each time, reading the entry first if it is not
	 * yet loaded.
	 */
	public static InputStream getFile(int index)
	{
		if (loaded_all == false && !file_loaded[index])
		{
			files[index] = readBuffer(index);
		}
		return (new ByteArrayInputStream(files[index]));
	}

	public static byte[] getBuffer(int index)
	{
		if (loaded_all == false && !file_loaded[index])
		{
			files[index] = readBuffer(index);
		}
		return (files[index]);
	}

	/**
	 * Can only read forward. An index at or before the last one read makes it rewind to the start
	 * and read the count byte again. It then skips index - fileIndex - 1 entries: from fileIndex 2
	 * to index 5 it skips entries 3 and 4.
	 */
	public static byte[] readBuffer(int index)
	{

		byte[] buff = null;
		if (index <= fileIndex)
		{
			try
			{
				if(lib_is.markSupported())
				  lib_is.reset();
				else {
					lib_is.close();
					lib_is = CMIDlet.pMIDlet.getClass().getResourceAsStream(libname);
				}
				num_files = readUnsignedByte(lib_is);
				fileIndex = -1;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		for(int i = 0; i < index - fileIndex - 1; i++)
		{
			int lenght = readShort(lib_is);
			// Lengths are unsigned 16-bit, so a readShort result of -1 means 65535.
			if(lenght < 0 ) lenght += 65536;
			// skip may pass over fewer bytes than asked, so it is repeated until the entry is passed.
			try{
				long left = lenght;
				for (long skipped; left > 0 && (skipped = lib_is.skip(left)) > 0; left -= skipped);
			}
			catch(IOException ie){}
		}

		int lenght = readShort(lib_is);
		if(lenght < 0 ) lenght += 65536;
		buff = new byte[lenght];

		for(int j = 0; j < lenght; j++ )
		{
			try{
				buff[j]= (byte)lib_is.read();
			}
			catch(IOException e)
			{

			}
		}

		file_loaded[index] = true;

		// Lets the next call for a higher index carry on from here without rewinding.
		fileIndex = index;

		return buff;
	}

	/**
	 * Does nothing when the same library is already open in the same mode. With loaded set, it
	 * reads every entry and closes the stream; otherwise it keeps the stream open and entries are
	 * read on demand.
	 */
	public static void loadLib(final String library, final boolean loaded)
	{
		if (   library.compareTo(libname) == 0
			&& loaded_all == loaded)
		{
			return;
		}
System.out.println("loadlib "+library);
		loaded_all = loaded;
		libname = library;
		try
		{
			// A stream left open in lazy mode by the previous library is closed first.
			if (lib_is != null) lib_is.close();
			lib_is = CMIDlet.pMIDlet.getClass().getResourceAsStream(library);
			// readBuffer rewinds to this mark when it goes back to an earlier entry.
			if (!loaded_all && lib_is.markSupported()) lib_is.mark(Integer.MAX_VALUE);
			num_files = readUnsignedByte(lib_is);
			// Rows hold a one-byte placeholder until an entry is read.
			files = new byte[num_files][1];


			file_loaded= new boolean[num_files];

			fileIndex = -1;

			if (!loaded_all)
			{
				return;
			}
			
			for(int i = 0; i < num_files; i++)
			{
				int lenght = readShort(lib_is);
				if(lenght < 0 ) lenght += 65536;

				files[i] = new byte[lenght];
				for(int j = 0; j < lenght; j++ )
				{
					files[i][j]= (byte)lib_is.read();
				}

				file_loaded[i] = true;
			}


			lib_is.close();
			lib_is = null;
		}

		catch(Exception e)
		{
			System.out.println("openLib: " + e.toString());
		}
	}

	public static void closeFile(int index)
	{
		if(files == null) return;
		if(files[index] != null)
		{
			files[index] = null;
			// Clearing libname makes the next loadLib call reopen the library even under the same
			// name.
			libname="";
			file_loaded[index] = false;

		}

	}

	public static void closeAll()
	{
		for(int i = 0; i < num_files; i++)
		{
			closeFile(i);
		}
		files = null;
	}




/*************************************************
 * citeste  din InputStream is pana la un caracter
 * new line.
 ************************************************/
	public static String readLine(InputStream is)
	{
		// Collects bytes until a carriage return (13), consumes one more byte after it, and stops;
		// the end of the stream also ends the line. The result is written to standard error.
		String ac_buffr = "";
		try
		{
			byte buffrTemp[] = new byte[1];
			while (is.read(buffrTemp) != -1 )
			{
				if(buffrTemp[0] == 13)
				{
					is.read(buffrTemp);
					break;
				}
				ac_buffr += new String(buffrTemp);
			}	
		}
		catch(IOException e)
		{
			System.err.println("error reading in readLine:\n" + e.toString());
		}
		System.err.println("strread(" + ac_buffr + ")");
		return ac_buffr;
	}

/*************************************************
 * writes the bytes of a long, int, short or byte,
 * low byte first, to the given OutputStream.
 ************************************************/

	public static void writeByte(OutputStream out, byte val)
	{
		try{
			out.write(val);
		}catch(IOException e)
		{

		}
	}

	/**
	 * Low byte first: 0x1234 is written as 34 12.
	 */
	public static void writeShort(OutputStream out, short val) 
	{
		byte [] buf = new byte[2];

		buf[0]=(byte)(val&0x00FF);
		buf[1]=(byte)((val>>8)&0x00FF);
		try{
			out.write(buf);
		}catch(IOException e)
		{

		}
	}

	public static void writeInt(OutputStream out, int val)
	{
		byte [] buf = new byte[4];

		buf[0]=(byte)(val&0x000000FF);
		buf[1]=(byte)((val>>8)&0x000000FF);
		buf[2]=(byte)((val>>16)&0x000000FF);
		buf[3]=(byte)((val>>24)&0x000000FF);


		try{
			out.write(buf);			
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	public static void writeLong(OutputStream out, long val)
	{
		byte [] buf = new byte[8];

		buf[0]=(byte)(val&0x00000000000000FF);
		buf[1]=(byte)((val>>8)&0x00000000000000FF);
		buf[2]=(byte)((val>>16)&0x00000000000000FF);
		buf[3]=(byte)((val>>24)&0x00000000000000FF);
		buf[4]=(byte)((val>>32)&0x00000000000000FF);
		buf[5]=(byte)((val>>40)&0x00000000000000FF);
		buf[6]=(byte)((val>>48)&0x00000000000000FF);
		buf[7]=(byte)((val>>56)&0x00000000000000FF);


		try{
			out.write(buf);			
		}catch(IOException e){
		}
	}

/*************************************************
 * reads the bytes of a long, int, short or byte,
 * low byte first, from the given InputStream.
 ************************************************/
	public static byte readByte(InputStream is)
	{
			byte retval = 0;
			try{
				retval = (byte)is.read();
			}catch(Exception e){}
			return retval;
	}

	/**
	 * Gives 0 to 255: the byte 0xC8 reads as -56, and adding 256 gives 200.
	 */
	public static short readUnsignedByte(InputStream is)
	{
			short retval = 0;
			try{
				retval = (byte)is.read();
			}catch(Exception e){}
			if(retval < 0)
				retval += 256;
			return retval;
	}


	/**
	 * Low byte first, then cast to short, so 0x34 0x12 gives 0x1234 and values of 0x8000 or more
	 * come back negative.
	 */
	public static short readShort(InputStream is)
	{
			int retval = 0;
			try{
				retval = is.read() + (is.read() << 8);
			}catch(Exception e){}
			return (short)retval;
	}

	public static int readInt(InputStream is)
	{
			int retval = 0;
			try{
				retval = is.read();
				retval += (is.read() << 8);
				retval += (is.read() << 16);
				retval += (is.read() << 24);
			}catch(Exception e){}
			return retval;
	}

	public static long readLong(InputStream is)
	{
			long retval = 0;
			try{
				retval = is.read();
				retval += ((long)is.read() << 8);
				retval += ((long)is.read() << 16);
				retval += ((long)is.read() << 24);
				retval += ((long)is.read() << 32);
				retval += ((long)is.read() << 40);
				retval += ((long)is.read() << 48);
				retval += ((long)is.read() << 56);
			}catch(Exception e){}
			return retval;
	}

	/**
	 * Approximates sqrt(dx*dx + dy*dy) with shifts as (246*max + 102*min) / 256. For dx 3 and dy
	 * 4: (984 + 306) >> 8 = 5.
	 */
	public static int distance(int dx, int dy)
	{
		int max;
		int min;
		int value;

		if (dx < 0) dx = -dx;
		if (dy < 0) dy = -dy;

		if (dx < dy)
		{
			min = dx;
			max = dy;
		}
		else
		{
			min = dy;
			max = dx;
		}

		value = ((max << 8) + (max << 3) - (max << 4) - (max << 1) +
		         (min << 7) - (min << 5) + (min << 3) - (min << 1)) >> 8;
		return (value);
	}

	/**
	 * True when a1 or a2 lies strictly inside (x1, x2), or when x1..x2 lies strictly inside (a1,
	 * a2). Touching ends do not count, and identical intervals such as 0,10,0,10 give false.
	 */
	public static boolean intersectSide(int x1, int x2, int a1, int a2)
	{
		if	((x1 < a1 && x2 > a1) ||
			(x1 < a2 && x2 > a2) ||
			(x1 > a1 && x2 < a2))
			return true;
		return false;
	}

	public static Random randomizer = new Random(System.currentTimeMillis());


	public static int randInt(int limit)
	{
		// The remainder lies strictly between -limit and limit, so its absolute value is 0 to
		// limit-1; limit must not be zero.
		return(Math.abs( randomizer.nextInt() % limit ) );
	}

	public static int randInt(int a, int b)
	{
		// Gives a up to b-1 when b > a.
		return a + randInt(b-a);
	}
	public static int signe(int a)
	{
		if (a > 0) return 1;
		else if (a < 0) return -1;
		else return 0;
	}


}
