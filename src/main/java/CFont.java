/*
 * Loads a bitmap font and draws, measures and wraps text with it. loadFont must run first: it
 * reads a little-endian sprite description that gives a source rectangle and a vertical offset for
 * each glyph, and it takes an image that holds the glyphs. drawString and substringWidth turn each
 * character into a glyph index in the same way, so a drawn string is as wide as its measured
 * width. getTextFragment breaks text into lines using substringWidth, and drawText draws those
 * lines. The static codes table and the two '%' toggle flags are shared by every CFont instance
 * and keep their values from one call to the next.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CFont
{
    /**
     * Characters that CGame maps, in order, to glyph codes from 66 upward in codes.
     */
    static final String   conversionString      = "BCDEFGHIJKLMNOPQRSTUVWXYZ+#$%&\\{}abcdefghijklmnopqrstuvwxyz^_|*[";
    /**
     * Flipped by each '%' that drawString meets, and not reset between calls, so an odd number of
     * '%' leaves later strings in the latin set.
     */
    public static boolean latin_in_use          = false;
    /**
     * The same toggle for substringWidth, kept apart so that measuring text does not change the
     * state drawString uses.
     */
    public static boolean latin_in_use2         = false;
    /**
     * Indexed by character value; a nonzero entry replaces the character with that glyph code
     * before 33 is subtracted, and zero means the character is used as it is.
     */
    public static int[]   codes                 = new int[130];


// Fontul
    public Image          fontImg               = null;
    private boolean       DEBUG                 = false;

    /**
     * Number of glyph rectangles read by loadFont; character codes from 33 up to 33 + moduleNo - 1
     * draw directly.
     */
    public int            moduleNo              = 0;
    public short[]        moduleX               = null;
    public short[]        moduleY               = null;
    public short[]        moduleW               = null;
    public short[]        moduleH               = null;
    /**
     * Vertical offset of each glyph, indexed by the same glyph index as the rectangle arrays.
     */
    public short[]        fmodule_oy            = null;

    public static final int      CFONT_LEFT            = 0;
    public static final int      CFONT_CENTER          = 1;
    public static final int      CFONT_RIGHT           = 2;

    /**
     * CFONT_TOP is zero, so top alignment means only that the bottom bit is absent.
     */
    public static final int      CFONT_TOP             = 0;
    public static final int      CFONT_BOTTOM          = 4;

    /**
     * Advance for a space and for any character that has no glyph; CFONT_SPACING is the gap added
     * after every drawn glyph.
     */
    public int            CFONT_SPACESIZE       = 5;
    public int            CFONT_SPACING         = 1;

    /**
     * Raised height that drawString removes from y when the bottom bit of the anchor is set.
     */
    public int            LETTER_A_HEIGHT       = 10;


    public CFont()
    {
        fontImg = null;
        System.gc();
    }

    public CFont(int letterSpacing, int spaceSize)
    {
        fontImg = null;
        System.gc();

        CFONT_SPACESIZE = spaceSize;
        CFONT_SPACING = letterSpacing;
    }

    /**
     * The image comes from imgToUse when given, otherwise from the resource path in image; a
     * failed load leaves fontImg null. The description comes from is when given, otherwise from
     * the sprite resource; if neither opens, or the version byte is not 1, the method returns with
     * the arrays unchanged.
     */
    void loadFont(String sprite, String image, final InputStream is , final Image imgToUse)
    {
        InputStream s = null;
        if(imgToUse == null)
        {
            try
            {
                this.fontImg = Image.createImage(image);
            }
            catch(Exception e)
            {
            }
        }
        else
        {
            this.fontImg = imgToUse;
        }

        try
        {
            if(is != null)
            {
                s = is;
            }
            else
            {
                s = getClass().getResourceAsStream(sprite);
            }
            if(s == null)
            {
               throw new Exception("File Does Not Exist");
            }

        }
        catch(Exception e)
        {
            return;
        }

        int version = CGlobals.readByte(s);
        if (version != 1) return;
        // A two-byte field that the code reads and ignores.
        CGlobals.readShort (s);
        // Flag bits choose whether rectangles, module ids and offsets are stored as shorts or as
        // bytes.
        int flagsB      = CGlobals.readShort (s); // get flags
        moduleNo = CGlobals.readShort (s); // get n
        moduleX   = new short[moduleNo];
        moduleY   = new short[moduleNo];
        moduleW   = new short[moduleNo];
        moduleH   = new short[moduleNo];
        for (int i = 0; i < moduleNo; i++)
        {
            if ((flagsB & CSpriteManager.MASK_MODULE_XYWH_ON_SHORT) != 0) {
                moduleX[i] = CGlobals.readShort (s);
                moduleY[i] = CGlobals.readShort (s);
                moduleW[i] = CGlobals.readShort (s);
                moduleH[i] = CGlobals.readShort (s);
            }
            else {
                moduleX[i] = CGlobals.readUnsignedByte (s);
                moduleY[i] = CGlobals.readUnsignedByte (s);
                moduleW[i] = CGlobals.readUnsignedByte (s);
                moduleH[i] = CGlobals.readUnsignedByte (s);
            }
        }

        // The frame-module count is read on its own, but drawing indexes fmodule_oy with the glyph
        // index, so frame module i gives the offset for rectangle i.
        int fmoduleNo = CGlobals.readShort (s);	
        fmodule_oy = new short[fmoduleNo];

        for (int i = 0; i < fmoduleNo; i++)
        {
            // Flag bit 2: width of the module id, which is read and discarded.
            if ((flagsB & CSpriteManager.MASK_FMODULE_MODULEID_ON_SHORT) != 0) {

                CGlobals.readShort (s);
            }
            else {
                CGlobals.readUnsignedByte (s);
            }
            // The x offset is read and dropped; only the y offset is kept.
            if ((flagsB & CSpriteManager.MASK_FMODULE_OFFSETS_ON_SHORT) != 0) {


                CGlobals.readShort (s);
                fmodule_oy[i] = CGlobals.readShort (s);
            }
            else {


                CGlobals.readByte (s);
                fmodule_oy[i] = CGlobals.readByte (s);
            }
        }
        try
        {
            // Closes the stream even when the caller passed it in.
            s.close();
        }
        catch(Exception e)
        {
        }

        System.out.println("nr module(" + sprite + "): " + fmoduleNo);

        // use the height of module 32 as letter height when the font has it
        if (moduleNo > 32)                 
        {
            LETTER_A_HEIGHT = moduleH[32];
        }

    }

    /**
     * An anchor of 10 or less is a set of flags (center 1, right 2, bottom 4). An anchor above 10
     * is a box width in pixels: the text is centered on x within that box, and its spaces may be
     * widened to fill the box.
     */
    public void drawString(Graphics g, String text, final int x, final int y,
											 final int anchor)
    {
        if(text == "")
        {
            return;
        }

        int posx;
        int posy;

        int cod, offsetX;

        offsetX = 0;

        boolean found = false;

		// CFONT_LEFT is 0, so this only tests the CENTER and RIGHT bits; left-aligned text keeps
		// offsetX at 0. A width anchor takes the whole text width, from which the slack follows.
		if((anchor &(CFONT_LEFT|CFONT_CENTER|CFONT_RIGHT))!=0 || anchor>10)
		{
			offsetX = substringWidth(text);
			if ((anchor &(CFONT_CENTER))!=0 && anchor<=10)
            {
				offsetX /= 2;
            }
		}
		// Slack is the box width minus the text width. For anchor 100 and text 80 wide, the slack
		// is 20.
		int lenght = anchor - offsetX; // nr de pixels pe care mai putem face spatii
		int num_space = 0;

		if(anchor>10)
		{
			// The left edge of a box anchor is x minus half the box width, so the box is centered
			// on x.
			posx = x - anchor/2;
            for(int index = text.indexOf(" "); index >= 0; index = text.indexOf(" ", index+1))
            {
                num_space ++;
            }
		}
		else
        {
            posx = x - offsetX;
        }

        posy = y;

        // This bit test also applies to box widths: 100 has the value-4 bit set, so a box anchor
        // of 100 lifts the text too.
        if((anchor & CFONT_BOTTOM) !=0)
        {
            posy-=LETTER_A_HEIGHT;
        }


        for (int ii = 0; ii < text.length(); ii++)
        {
            cod = text.charAt(ii);

            found = false;
            // Code 37 is '%'. The character after it is drawn under the new state; a trailing '%'
            // only toggles the flag.
            if (cod == 37)
            {
                // '%' toggles the latin character set
                latin_in_use = !latin_in_use;
                if (ii < text.length() - 1)
                {
                    ii++;
                    cod = text.charAt(ii);
                }
                else continue;
            }
            
            if (latin_in_use == false)
            {
                // A remapped code sets found, which lets it pass the range check below even when
                // it lies past 33 + moduleNo.
                if( codes[ cod] != 0 )
                {
                    cod = codes[ cod];
                    found = true;
                }
            }
            else   // if (latin_in_use == true)
            {
                // Upper and lower case both map to the same codes, so case is lost here. 'A' (65)
                // becomes 139, which is glyph 106 after 33 is subtracted.
                if ((cod >= 65) && (cod <= 90))
                {
                    cod = 32 + 107 + (cod - 65);                    
                    found = true;
                }
                else if ((cod >= 97) && (cod <= 122))
                {
                    cod = 32 + 107 + (cod - 97);
                    found = true;
                }
            }
            // Any other character, or a code below 33, is treated as a space below.
            if ((cod >= 33) && (cod < 33 + moduleNo || found))
            {
                // For example '!' (33) becomes glyph 0.
                cod -= 33;
                try
                {
                    // moduleH[0] shifts every glyph down by the first glyph's height.
                    g.drawRegion(fontImg, moduleX[cod], moduleY[cod], moduleW[cod], moduleH[cod],
								 0, posx, posy + fmodule_oy[cod] + moduleH[0], Graphics.TOP | Graphics.LEFT);
                    posx += moduleW[cod] + CFONT_SPACING;
                } catch (Exception e)
                {
                    // The pen is not moved when drawing fails, so the next glyph overlaps this
                    // one.
                    System.out.println("exc car " + e + " " + cod);
                }
            } else if (cod == 32 && anchor > 4 && num_space > 0 
						&& offsetX > lenght)
            {
                // Spaces share the slack, and each takes slack divided by the spaces left. Text 80
                // wide in a box of 100 with 4 spaces gets 5 extra pixels at each space. This only
                // happens when the text is wider than the slack: text 40 wide in a box of 100 has
                // a slack of 60 and is not stretched.
                posx += CFONT_SPACESIZE + lenght / num_space;
                lenght -= lenght / num_space;
                num_space --;
            }
            else
            {
                posx += CFONT_SPACESIZE;
            }

        }

    }

	// draws a single font module by index
    public void drawString(Graphics g, int nr, final int x, final int y,
											 final int anchor)
    {
        try
        {
            // Draws glyph nr directly, with no codes mapping, no anchor handling and no pen
            // advance.
            g.drawRegion(fontImg, moduleX[nr], moduleY[nr], moduleW[nr], moduleH[nr], 0, x, y + fmodule_oy[nr] + moduleH[0] , 0);
        }
        catch (Exception e)
        {
            System.out.println("exc car " + nr + " " + moduleNo + " " + e);
        }

    }

    /**
     * Breaks text into lines no wider than width. Any character in separator is a break point, and
     * a character equal to c forces a break and is dropped. last_index marks where the current
     * line starts, last_c marks the position just after the latest break point, and cc is the
     * break character found there. The output array also sets text_lines.
     */
    public String[] getTextFragment(final String text, final int width, final String separator, final char c)
    {

        int index, last_index, last_c;
        char cc;
        index=0;
        last_index = 0;
        last_c=0;
        Vector v = new Vector();
        cc = 0;
        while(index < text.length())
        {
            if(separator.indexOf(text.charAt(index)) >= 0 )
            {
                // Once the text up to and including this break point reaches width, the line ends
                // at the previous break point. If that break point was a space, it is left out of
                // the line.
                if(substringWidth(text.substring(last_index,index+1))>=width)
                {
                    if (cc == ' ')
                    {
                        v.addElement(text.substring(last_index,last_c-1));
                    }
                    else
                    {
                        v.addElement(text.substring(last_index,last_c));
                    }
                    last_index=last_c;
                    last_c=index+1;
                    cc=text.charAt(index);
                    }
                    else
                    {
                        last_c=index+1;
                        cc=text.charAt(index);
                    }
            }
            else
            {
                if (c == text.charAt(index))
                {
                    // If the text up to the forced break would be too wide, it is first split at
                    // the previous break point; then the part up to c becomes a line of its own.
                    if( substringWidth(text.substring(last_index,index+1))>width)
                    {
                        v.addElement(text.substring(last_index,last_c));

                        last_index=last_c;
                        last_c=index+1;
                    }
                    v.addElement(text.substring(last_index,index));
                    last_index=index+1;
                    last_c=index+1;
                    cc=text.charAt(index);
                }
            }
            index++;
        }
        // The unfinished tail is split at most once; what follows becomes the last line, which can
        // be empty.
        if(substringWidth(text.substring(last_index,index))>width)
        {
            if (cc == ' ')
            {
                v.addElement(text.substring(last_index, last_c - 1));
            }
            else            
            {
                v.addElement(text.substring(last_index, last_c));
            }
            last_index = last_c;
            last_c = index;
        }
        v.addElement(text.substring(last_index, text.length()));
        text_lines = v.size();
        String[] str;

        str = new String[v.size()];
        for (int j = 0; j < v.size(); j++)
        {
            str[j] = (String) v.elementAt(j);
        }

        v.removeAllElements();
        v = null;
        return str;

    }

    /**
     * Wraps each non-null entry in turn and joins the resulting lines in order. text_lines ends up
     * as the total count, not the count from the last entry.
     */
    public String[] getTextsFragment(final String texts[], final int width, final String separator, final char c)
    {
        Vector strings = new Vector();
        String ss[];

        for (int i = 0; i < texts.length; i++)
        {
            if(texts[i] != null)
            {
                ss = getTextFragment(texts[i], width, separator, c);
                for(int j=0; j<ss.length; j++)
                {
                    strings.addElement(ss[j]);
                }
            }
         }
        String [] str = new String[strings.size()];
        for(int i=0; i<strings.size(); i++)
        {
            str[i] = (String)strings.elementAt(i);
        }

		text_lines = strings.size();
        strings.removeAllElements();
        strings = null;
        return str;
    }
    /**
     * Set by drawText to the y just below the last line: for y 10, 3 lines and height 12 it is 46.
     */
    public int after_drawText_y = 0;
	public int text_lines = 0;
	/**
	 * height is the step between line tops, not a limit on how many lines are drawn.
	 */
	public void drawText(final Graphics g, final String text, final int x,
							final int y, final int width, final int height, final String separator, final char c, final int anchor)
	{
		String [] str;
		str = getTextFragment(text, width,separator,c);
		drawText(g, str, x, y, height, anchor);
	}

    public void drawText(final Graphics g, final String [] str, final int x,
							final int y, final int height, final int anchor)
    {
		int kk;
        for(kk=0; kk<str.length; kk++)
        {
            drawString(g, str[kk], x, y+kk*height, anchor);
        }
		after_drawText_y = y + kk*height;
    }

    /**
     * Follows drawString's character handling step by step but only adds up advances. Each glyph
     * counts its width plus CFONT_SPACING, so glyphs 6 and 4 wide with spacing 1 measure 12,
     * trailing gap included.
     */
    public int substringWidth(String text)
    {
        if(text == "")
        {
            return 0;
        }


        int cod, offsetX;

        offsetX=0;

        boolean found = false;


        for (int ii = 0; ii < text.length(); ii++)
        {
            cod = text.charAt(ii);

            found = false;
            // Uses latin_in_use2, so measuring a string with '%' in it leaves drawString's state
            // unchanged.
            if (cod == 37)
            {
                // '%' toggles the latin character set
                latin_in_use2 = !latin_in_use2;
                if (ii < text.length() - 1)
                {
                    ii++;
                    cod = text.charAt(ii);
                }
                else continue;
            }
            if (latin_in_use2 == false)
            {
                if( codes[ cod] != 0 )
                {
                    cod = codes[ cod];
                    found = true;
                }
            }
            else   // if (latin_in_use2 == true)
            {
                if((cod >= 65) && (cod <= 90))
                {
                    cod = 32 + 107 + (cod - 65);
                    found = true;
                }
                else if((cod >= 97) && (cod <= 122))
                {
                    cod = 32 + 107 + (cod - 97);
                    found = true;
                }
            }
            if ((cod >= 33) && (cod < 33 + moduleNo || found))
            {
                cod-= 33;
                offsetX += moduleW[cod] + (CFONT_SPACING);
            }
            else
            {
               offsetX+=CFONT_SPACESIZE;
            }

        }


        return offsetX;
    }

}
