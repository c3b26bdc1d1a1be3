package com.valtator.server.converter.pdf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

public class AIFunction {

	//-----------------------------------------------------------------------
	// des: remove redundant member container.
	// <T>
	// param : V - container
	// param : index - first index.
	// return : uniqued end.
	//-----------------------------------------------------------------------
	public static <T> int unique(List<T> V, int index) {
		// Moves each element that differs from the one before it to positions 1, 2, ... and moves
		// repeats to the tail in reverse order. Only adjacent equal elements collapse. With
		// [a,a,b,b,c] and index 0 the list becomes [a,b,c,b,a] and the method returns 3. Elements
		// before index stay where they are.
		if (index < 0 || index >= V.size())
			return V.size();

		// The scan reads from a copy because V is overwritten while it is iterated.
		List<T> copy = new ArrayList<T>(V);
		ListIterator<T> iter = copy.listIterator(index);

		T _F = iter.next();				//-- first
		int uniqueIndex = index + 1, repeatIndex = copy.size()-1;

		while (iter.hasNext()) {
			T _N = iter.next();			//-- next

			if (_F.equals(_N)) {
				V.set(repeatIndex--, _N);
			}
			else {
				V.set(uniqueIndex++, _N);
				_F = _N;
			}
		}

		return uniqueIndex;
	}
    //-----------------------------------------------------------------------
    // des: search index where matched element (<comp> and <functor>) first occurs in container.
    //      if it is not successful in searching, return -1;
    // <T>
    // param container
    // param begin - first index to be searched.
    // param end - end index (not searched).
    // param comp - compare object.
    // param functor - compare functor.
    //-----------------------------------------------------------------------
    public static <T1, T2> int find(List<T1> container, int begin, int end, T2 comp, BinaryFunctor<? super T1, T2, Boolean> functor)
    {
        // end is exclusive in both directions. begin > end walks backward, e.g. begin 4, end 1
        // checks 4, 3, 2. Equal bounds return -1 without a check. Indices must be valid for get().
        int step = 1;

        if (begin > end)
            step = -1;

        for (; begin != end; begin += step)
        {
            // The functor receives the element first and comp second.
            if (functor.operator(container.get(begin), comp) == true)
                return begin;
        }

        return -1;
    }

    //-----------------------------------------------------------------------
    // des: search index where matching element first occurs in container.
    //      if it is not successful in searching, return -1;
    // <T1>
    // param : container.
    // param : begin - first index to be searched.
    // param : end - end index (not searched).
    // param : comp - compare object.
    //-----------------------------------------------------------------------
    public static <T1> int find(List<T1> container, int begin, int end, T1 comp)
    {
        int step = 1;

        if (begin > end)
            step = -1;

        for (; begin != end; begin += step)
        {
            if (container.get(begin).equals(comp))
                return begin;
        }

        return -1;
    }

    //-----------------------------------------------------------------------
    // des: search index where first spacer letter occurs in string.
    //      if it is not successful in searching, return -1;
    // param : str - searched string.
    // param : reges - charactor set.
    //-----------------------------------------------------------------------
    public static int stringBreak(String str, String reges)
    {
        // Returns the first position holding any character of reges, not a match of a regular
        // expression.
        int index = -1;

        for (int i = 0; i < str.length(); i++)
            if (reges.indexOf(str.charAt(i)) != -1)
            {
                index = i;
                break;
            }

        return index;
    }

    //-----------------------------------------------------------------------
    // des: search index where first spacer letter occurs in string.
    //      if it is not successful in searching, return -1;
    // param : str - searched string.
    // param : reges - charactor set.
    // param : start - searched position to start.
    //-----------------------------------------------------------------------
    public static int stringBreak(String str, String reges, int start)
    {
        int index = -1;

        for (int i = start; i < str.length(); i++)
            if (reges.indexOf(str.charAt(i)) != -1)
            {
                index = i;
                break;
            }

        return index;
    }
    //-----------------------------------------------------------------------
    // des: sum of all elements in containers including initial_value;
    //      if the range is invalid, return initial_value;
    // param : initial_value - sum initial value.
    // param : first - first index to be summed.
    // param : end - end index to be summed.
    //-----------------------------------------------------------------------
    public static int accumulate(List<Integer> V, int initial_value, int first, int end)
    {
        // end is exclusive. If first >= end nothing is added. A null element throws on unboxing.
        if (first < 0 || end > V.size() || V.size() == 0)
            return initial_value;

        for (int i = first; i < end; i++)
            initial_value += V.get(i);

        return initial_value;
    }

    //-----------------------------------------------------------------------
    // des: get integer from the string.
    // param : str - string.
    //-----------------------------------------------------------------------
    public static int atoi(String str)
    {
        // A null str throws. Leading whitespace is not skipped, so " 5" gives 0.
        if(str.equals(""))
            return 0;

        String tmp = "";
        int index = 0;
        boolean minus = false;
        if (str.charAt(index) == '-')
        {
            minus = true;
            index++;
        } else if (str.charAt(index) == '+')
            index++;

        int i = index;
        // Reads an optional sign and then digits up to the first non-digit. "-12px" gives -12, and
        // "abc" or "-" gives 0. More digits than an int holds make parseInt throw.
        for (i = index; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            if (ch < '0' || ch > '9')
                break;

            tmp += ch;
        }

        if(tmp.equals(""))
            return 0;

        if (minus == true)
            tmp = "-" + tmp;

        return Integer.parseInt(tmp);
    }

    //-----------------------------------------------------------------------
    // des: getting color value from color string.
    // param : strClr - "RGB[r,g,b]" or number string.
    //-----------------------------------------------------------------------
    public static int getColorValue(String strClr)
    {
        int clr = 0;

        if (strClr.indexOf("RGB[") == 0)
        {
            int beginIndex = 4;
            int endIndex = strClr.indexOf(",", beginIndex);
            String red = strClr.substring(beginIndex, endIndex);

            beginIndex = endIndex + 1;
            endIndex = strClr.indexOf(",", beginIndex);
            String green = strClr.substring(beginIndex, endIndex);

            beginIndex = endIndex + 1;
            endIndex = strClr.indexOf("]", beginIndex);
            String blue = strClr.substring(beginIndex, endIndex);

            // Packs red in the low byte, then green, then blue. "RGB[255,0,16]" gives 255 | 16<<16
            // = 1048831. Components are not clamped, and spaces inside the brackets make parseInt
            // throw.
            clr = Integer.parseInt(red);
            clr |= Integer.parseInt(green) << 8;
            clr |= Integer.parseInt(blue) << 0x10;
        } else
            clr = Integer.parseInt(strClr);

        return clr;
    }

    //-----------------------------------------------------------------------
    // des: getting rgb string.
    // param : clr - color value.
    //-----------------------------------------------------------------------
    public static String getRGBString(int clr)
    {
        // This is the inverse of the RGB[...] packing. Bits above 24 are ignored, e.g. 1048831
        // gives "rgb(255, 0, 16)".
        int red = clr & 0x000000FF;
        int green = clr & 0x0000FF00;
        int blue = clr & 0x00FF0000;

        String strColor = "rgb(";

        strColor += red; 				// R
        strColor += ", ";
        strColor += (green >>> 8); 		// G
        strColor += ", ";
        strColor += (blue >>> 0x10); 	// B
        strColor += ")";

        return strColor;
    }

	public static int getRed(int clr)
    {
        return clr & 0x000000FF;
    }

    public static int getGreen(int clr)
    {
        return (clr & 0x0000FF00) >>> 8;
    }

    public static int getBlue(int clr)
    {
        return (clr & 0x00FF0000) >>> 0x10;
    }

    /**
     * Fills result, which is cleared first, and returns the index where scanning stopped, so a
     * caller can resume after a line delimiter.
     */
    public static int tokenizer(String strText, int index, int end, List<String> result,
		String delimiters, String delimiters_preserve, String line_delim, String quote, String esc, boolean quote_delete)
    {
        // 설명:

        // delimiters: 일련의 분리자. 분리 문자는 토큰에 포함되지 않음.

        // delimiters_preserve: 일련의 분리자. 각각의 분리 문자가 토큰이 됨.

        // line_delim: 줄 분리자. 만나면 현재 토큰을 완료하고 종료함.

        // quote: quoting이 시작되면 같은 종류의 quoting이 종료될 때 까지 유지됨.
        // quoting 중에는 분리자를 무시함.

        // escape: 문자열 내 escape 표현을 위한 문자.(escape 문자는 토큰에서 제외됨)

        // quote_delete: quoting 문자 삭제/보존(true: 삭제).

        if (result.size() != 0)
            result.clear();

        if (index == end)
            return index;

        char ch = 0, delimiter = 0, current_quote = 0;
        String token = "";
        boolean quoted = false, token_complete = false, loop_break = false;

        while (index != end)
        {
            ch = strText.charAt(index++);

            delimiter = 0;
            boolean add_char = true, escaped = false;

            // escape된 후 조건은 escaped가 true이고 검사하지 않음.
            if (!esc.equals("") && esc.indexOf(ch) != -1)
            {
                // An escape character as the last input adds nothing. Otherwise the next character
                // is taken literally, bypassing the quote and delimiter checks.
                if (index != end)
                {
                    ch = strText.charAt(index++);
                    add_char = true;
                }
                else
                    add_char = false;

                escaped = true;
            }

            // quote:
            // quote open!: quote_delete 따라 ch 삭제(true)/보존(false).
            // quote close: quote_delete 따라 ch 삭제(true)/보존(false).
            if (!quote.equals("") && !escaped && quote.indexOf(ch) != -1)
            {
                if (quoted == false)
                {
                    quoted = true;
                    current_quote = ch;
                    if (quote_delete)
                        add_char = false;
                }
                else if (current_quote == ch)
                {
                    quoted = false;
                    current_quote = 0;
                    if (quote_delete)
                        add_char = false;
                }
            }

            // line delimiter: 토큰 완료 후 종료, 이어지는 line delimiter는 건너뜀.
            if (!line_delim.equals("") && !escaped && quoted == false && line_delim.indexOf(ch) != -1)
            {
                // A line delimiter completes the current token even when it is empty, and the
                // whole run of following line delimiters is skipped.
                token_complete = true;
                add_char = false;
                loop_break = true;

                while(index != end && line_delim.indexOf(strText.charAt(index)) != -1)
                	index++;
            }

            // delimiter
            if (!delimiters.equals("") && !escaped && quoted == false && loop_break != true && delimiters.indexOf(ch) != -1)
            {
                // Consecutive delimiters therefore produce empty tokens.
                token_complete = true;
                add_char = false;
            }

            // delimiter preservation
            boolean add_delimiter = false;
            if (!delimiters_preserve.equals("") && !escaped && quoted == false && loop_break != true && delimiters_preserve.indexOf(ch) != -1)
            {
                // The pending token, possibly empty, is stored before the delimiter, e.g. " a"
                // with preserve " " gives ["", " ", "a"].
                token_complete = true;
                add_char = false;

                delimiter = ch;
                add_delimiter = true;
            }

            // ch 저장.
            if (add_char == true)
                token += ch;

            // token 저장.
            if (token_complete == true)
            {
                result.add(token);
                token = "";
                token_complete = false;
            }

            // delimiter 저장.
            if (add_delimiter)
            {
                String delim_token = "";
                delim_token += delimiter;

                result.add(delim_token);
            }

            // line delimiter를 만나면 종료.
            if (loop_break == true)
                break;
        }

        // last token.
        if (index == end && loop_break == false && token.length() != 0)
        {
            // A trailing token is stored only when it is non-empty and no line delimiter ended the
            // scan.
            result.add(token);
        }

        return index;
    }

    public static String SystemDate(String dateFormat)
    {
    	Calendar cal = Calendar.getInstance();
    	// Formats the current time in the default time zone. An invalid pattern throws
    	// IllegalArgumentException.
    	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
    	return sdf.format(cal.getTime());
    }
}
