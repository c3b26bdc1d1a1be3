package com.valtator.server.converter.pdf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Turns data strings into display text using a '/'-separated format spec. deciRound enables
 * half-up rounding to the format's decimal places. skipDeciPoint hides a decimal point that has no
 * digits after it.
 */
public class AITextFormat
{
	int				type			= 0;
	String			strFormat;
	boolean			deciRound;
	boolean			skipDeciPoint;

	public AITextFormat( boolean deciRound, boolean skipDeciPoint )
	{
		this.deciRound = deciRound;
		this.skipDeciPoint = skipDeciPoint;
		strFormat = "";
	}

	/**
	 * Returns and stores the kind: 0 none, 1 numeric, 2 date/time, 3 text. "1/1/2" gives
	 * "#,##0.00" and "2/0/0/1" gives "$0". A token that is not numeric throws
	 * NumberFormatException.
	 */
	public int defineFormat( String strFormat )
	{
		// Process with the first information of format (/0/)
		StringTokenizer token = new StringTokenizer( strFormat, "/" );
		int formatType = Integer.parseInt( token.nextToken() );

		// there is no information to format
		if ( formatType == 0 ) {
			type = 0;
			return type;
		}
		// numeric
		else if ( formatType == 1 || formatType == 2 ) {
			type = 1;

			// Get information about whether to use the thousands separator
			int index = Integer.parseInt( token.nextToken() );
			// create basic format of numeric
			if ( index == 0 ) {
				this.strFormat = "0";
			}
			else {
				this.strFormat = "#,##0"; 
			}
			// Get information about decimal places of numeric data
			index = Integer.parseInt( token.nextToken() );
			// The third token is the number of decimal places. 3 adds ".000".
			if ( index != 0 ) {
				this.strFormat += ".";
				for ( int i = 0; i < index; i++ ) {
					this.strFormat += "0";
				}
			}

			// currency
			if ( formatType == 2 ) {
				// According to the currency symbol (int reads as a string)
				// attach to the front of the format string.
				index = Integer.parseInt( token.nextToken() );
				if ( index == 1 ) {
					this.strFormat = "$" + this.strFormat;
				}
				else if ( index == 2 ) {
					this.strFormat = "US$" + this.strFormat;
				}
				else if ( index == 3 ) {
					this.strFormat = "CDN$" + this.strFormat;
				}
				else if ( index == 4 ) {
					this.strFormat = "\uFFE5" + this.strFormat;
				}
				// 5 or any other value
				else {
					this.strFormat = "\uFFE6" + this.strFormat;
				}
			}
		}
		// date, time
		else if ( formatType == 3 || formatType == 4 ) {
			type = 2;

			int index = Integer.parseInt( token.nextToken() );
			if ( formatType == 3 ) {
				switch ( index ) {
					case 0:
						this.strFormat = "YYYY년 M월 D일";
						break;
					case 1:
						this.strFormat = "YYYY年 M月 D日";
						break;
					case 2:
						this.strFormat = "M月 D日";
						break;
					case 3:
						this.strFormat = "YYYY년 M월";
						break;
					case 4:
						this.strFormat = "M월 D일";
						break;
					case 5:
						this.strFormat = "YYYY-M-D";
						break;
					case 6:
						this.strFormat = "YYYY-MM-DD";
						break;
					case 7:
						this.strFormat = "YYYY/M/D";
						break;
					case 8:
						this.strFormat = "YYYY/MM/DD";
						break;
					case 9:
						this.strFormat = "M/D/YYYY";
						break;
					case 10:
						this.strFormat = "MM/DD/YYYY";
						break;
					case 11:
						this.strFormat = "M-D-YYYY";
						break;
					case 12:
						this.strFormat = "MM-DD-YYYY";
						break;
					case 13:
						this.strFormat = "YYYY-M";
						break;
					case 14:
						this.strFormat = "YYYY-MM";
						break;
					case 15:
						this.strFormat = "YYYY/M";
						break;
					case 16:
						this.strFormat = "YYYY/MM";
						break;
					case 17:
						this.strFormat = "M/D";
						break;
					case 18:
						this.strFormat = "MM/DD";
						break;
					case 19:
						this.strFormat = "M-D";
						break;
					case 20:
						this.strFormat = "MM-DD";
						break;
					case 21:
						this.strFormat = "YYYY-M-D H:mm AM/PM";
						break;
					case 22:
						this.strFormat = "YYYY-MM-DD H:mm AM/PM";
						break;
					case 23:
						this.strFormat = "YYYY-M-D h:mm";
						break;
					case 24:
						this.strFormat = "YYYY-MM-DD h:mm";
						break;
					case 25:
						this.strFormat = "MMM D, YYYY";
						break;
					case 26:
						this.strFormat = "MMMM D, YYYY";
						break;
					case 27:
						this.strFormat = "YYYY.MM.DD h:mm";
						break;
					default:
						this.strFormat = "YYYY년 M월 D일";
						break;
				}
			}
			else {
				switch ( index ) {
					case 0:
						this.strFormat = "H시 m분";
						break;
					case 1:
						this.strFormat = "H시 m분 s초";
						break;
					case 2:
						this.strFormat = "H時 m分";
						break;
					case 3:
						this.strFormat = "YYYY-M-D H:m AM/PM";
						break;
					case 4:
						this.strFormat = "YYYY-MM-DD H:m AM/PM";
						break;
					case 5:
						this.strFormat = "YYYY-M-D h:m";
						break;
					case 6:
						this.strFormat = "YYYY-MM-DD h:m";
						break;
					case 7:
						this.strFormat = "h:m";
						break;
					case 8:
						this.strFormat = "H:m AM/PM";
						break;
					case 9:
						this.strFormat = "h:m:s";
						break;
					case 10:
						this.strFormat = "H:m:s AM/PM";
						break;
					default:
						this.strFormat = "h시 m분";
						break;
				}
			}
		}
		// custom format
		else if ( formatType == 5 ) {
			// delete from /5
			if ( strFormat.charAt( strFormat.length() - 1 ) == '*' ) {
				// Drops the "5/" prefix and one trailing '*'. "5/#,##0*" becomes "#,##0".
				strFormat = strFormat.substring( 2, strFormat.length() - 1 );
			}
			else
				strFormat = strFormat.substring( 2 );

			int index;
			String format = strFormat;
			String first = "";
			String end = "";
			// extract format in between " ", except for text
			if ( strFormat.charAt( 0 ) == '\"' ) {
				index = strFormat.indexOf( "\"", 1 );
				if ( index != -1 ) {
					first = strFormat.substring( 0, index + 1 );
					int end_index = strFormat.indexOf( "\"", index + 1 );
					if ( end_index != -1 ) {
						format = strFormat.substring( index + 1, end_index );
						end = strFormat.substring( end_index );
					}
					else {
						format = strFormat.substring( index + 1 );
					}
				}
			}
			else {
				index = strFormat.indexOf( "\"" );
				if ( index != -1 ) {
					format = strFormat.substring( 0, index );
					end = strFormat.substring( index );
				}
			}

			// 0, #, ? always used only in numeric formatting
			if ( AIFunction.stringBreak( format, "0#?" ) != -1 ) {
				type = 1;
				this.strFormat = strFormat;
			}
			else {
				type = 2;
				// "H:mm" becomes "H:mm AM/PM", because getDateFormat shows H on a 12-hour clock. A
				// format that has its AM/PM already keeps it as it is.
				if ( format.indexOf( 'H' ) != -1 && format.indexOf( "AM/PM" ) == -1 ) {
					this.strFormat = first;
					this.strFormat += format + " AM/PM";
					this.strFormat += end;
				}
				else {
					this.strFormat = strFormat;
				}
			}
		}
		// text format
		else if ( formatType == 6 ) {
			type = 3;
			// Drops the "6/" prefix.
			this.strFormat = strFormat.substring( 2 );
		}
		// do not format
		else {
			type = 0;
		}

		return type;
	}

	public String getTextFormat( String strData )
	{
		// Empty or unparsable data is returned unchanged. This also keeps the parse calls in the
		// format methods from seeing bad input.
		if ( !enableFormat( strData ) ) {
			return strData;
		}

		// depending on the type of formatting
		switch ( type ) {
			case 0:
				break;
			case 1:
				strData = formatNumeric( strData );
				break;
			case 2:
				strData = formatDate( strData );
				break;
			case 3:
				strData = formatText( strData );
				break;
		}

		return strData;
	}

	protected boolean enableFormat( String strData )
	{
		// return false if there is no string to format.
		if ( strData.length() == 0 ) {
			return false;
		}
		// check if the input data is float type
		if ( type == 1 ) {
			boolean bDecimal = false, bExponent = false;
			int index = 0;
			// + or - on the first
			if ( ( strData.charAt( index ) == '+' ) || ( strData.charAt( index ) == '-' ) ) {
				if ( strData.length() == 1 ) {
					return false;
				}
				index++;
			}
			// 0~9, . within the string
			for ( int i = index; i < strData.length(); i++ ) {
				int ch = strData.charAt( i );
				// . should appear only once, and not in the exponent
				if ( ch == '.' ) {
					if ( bDecimal || bExponent ) {
						return false;
					}
					bDecimal = true;
				}
				// e or E to express exponent
				else if ( ch == 'e' || ch == 'E' ) {
					if ( bExponent ) {
						return false;
					}
					bExponent = true;
					// next character is +, - or numeric
					if ( ( ( ++i == strData.length() ) )
						|| ( ( strData.charAt( i ) != '+' ) && ( strData.charAt( i ) != '-' ) && ( strData.charAt( i ) < '0' || strData.charAt( i ) > '9' ) ) ) {
						return false;
					}
				}
				else if ( ch < '0' || ch > '9' ) {
					return false;
				}
			}
		}
		// check if the input data is date and time
		else if ( type == 2 ) {
			boolean bServer = false;
			// If #DATE, #TIME, return true without checking validity
			if ( ( strData.compareTo( "#DATE" ) == 0 ) || ( strData.compareTo( "#TIME" ) == 0 ) ) {
			}
			// If #SERVERDATE#, strip the prefix and check the rest
			else {
				int index = strData.indexOf( "#SERVERDATE#" );
				if ( index != -1 ) {
					// 12 is the length of "#SERVERDATE#".
					strData = strData.substring( index + 12 );
					bServer = true;
				}

				// store # of numbers to separate
				Vector<Integer> vtCnt = new Vector<Integer>();
				int cnt = 0, token = 0;
				// check that digit groups of 2 or 4 are separated, up to 6 groups
				int length = strData.length();
				for ( int i = 0; i < length; i++ ) {
					int ch = strData.charAt( i );
					// add to # of numbers
					if ( ch >= '0' && ch <= '9' ) {
						cnt++;
					}
					else {
						// return false if the group before a separator is not 2 or 4 digits long
						if ( ( cnt != 2 ) && ( cnt != 4 ) ) {
							return false;
						}
						vtCnt.add( cnt );
						cnt = 0;
						// Stops after 6 groups, and anything after that is not checked.
						if ( ++token == 6 ) {
							break;
						}
					}
					if ( i + 1 == length ) {
						if ( ( cnt == 2 ) || ( cnt == 4 ) ) {
							vtCnt.add( cnt );
							token++;
						}
					}
				}

				if ( bServer ) {
					// should be consisted of 6 numerics
					if ( token != 6 ) {
						return false;
					}
					// first numeric should consist of 4 numbers because of year
					if ( vtCnt.get( 0 ) != 4 ) {
						return false;
					}
					// total number of numerics should be 14
					if ( AIFunction.accumulate( vtCnt, 0, 0, vtCnt.size() ) != 14 ) {
						return false;
					}
				}
				else {
					// consisted 3(date) or 6(time)
					if ( ( token != 3 ) && ( token != 6 ) ) {
						// If as many as 8 or 14, return true without separating
						// by valid symbols or whether YYYY, MM, DD
						if ( cnt == 8 || cnt == 14 ) {
							return true;
						}
						return false;
					}
					// if structure is YYYY-MM-DD or MM-DD-YYYY or YYYY-MM-DD H:M:S
					// or MM-DD-YYYY H:M:S
					if ( ( ( vtCnt.get( 0 ) == 4 ) && ( ( vtCnt.get( 1 ) == 2 ) && ( vtCnt.get( 2 ) == 2 ) ) )
						|| ( ( vtCnt.get( 0 ) == 2 ) && ( ( vtCnt.get( 1 ) == 2 ) && ( vtCnt.get( 2 ) == 4 ) ) ) ) {
						if ( token == 3 ) {
							if ( AIFunction.accumulate( vtCnt, 0, 0, vtCnt.size() ) != 8 )
								return false;
						}
						else {
							if ( AIFunction.accumulate( vtCnt, 0, 0, vtCnt.size() ) != 14 )
								return false;
						}
					}
					else
						return false;
				}
			}
		}
		return true;
	}

	protected String formatNumeric( String strData )
	{
		String formulaText = "", integerFormula = "", decimalFormula = "", integerValue = "", decimalValue = "";
		StringBuffer formatData = new StringBuffer();
		StringBuffer integerFormatData = new StringBuffer(), decimalFormatData = new StringBuffer();
		String strFormat = this.strFormat;
		int insertIndex = -1;
		int index = -1;
		int length = 0;
		boolean bIs1000, bCarry = false;
		char ch;

		// expand exponent notation into plain digits
		strData = exponentToNumeric( strData );

		// Split according to the 0 or more ; type of format (separate into 3 according to + - 0)
		Vector<String> format = new Vector<String>();
		AIFunction.tokenizer( strFormat, 0, strFormat.length(), format, ";", "", "\r\n", "'\"", "\\", false );
		// Two sections mean "zero or positive ; negative". Three mean "positive ; negative ;
		// zero". enableFormat has already checked that strData parses.
		if ( format.size() == 2 ) {
			if ( Double.parseDouble( strData ) >= 0 ) {
				strFormat = format.get( 0 );
			}
			else {
				strFormat = format.get( 1 );
			}
		}
		else if ( format.size() == 3 ) {
			if ( Double.parseDouble( strData ) > 0 ) {
				strFormat = format.get( 0 );
			}
			else {
				if ( Double.parseDouble( strData ) < 0 ) {
					strFormat = format.get( 1 );
				}
				else {
					strFormat = format.get( 2 );
				}
			}
		}

		boolean bText = false, bFormula = false;

		for ( int i = 0; i < strFormat.length(); i++ ) {
			ch = strFormat.charAt( i );
			// Numeric format
			if ( bFormula ) {
				// Integer part includes ,, sub and save it to another string
				// since position of decimal point need to be identified
				if ( ch == '0' || ch == '#' || ch == ',' || ch == '?' ) {
					formulaText += ch;
					continue;
				}
				else if ( ch == '.' ) {
					// A '.' stays in the number only when a 0, # or ? follows it. Otherwise it is
					// literal text, and the next character goes through the checks below.
					ch = strFormat.charAt( ++i );
					if ( ch == '0' || ch == '#' || ch == '?' ) {
						formulaText += ".";
						formulaText += ch;
						continue;
					}
					formatData.append( '.' );
					bFormula = false;
				}
				else {
					bFormula = false;
				}
			}

			if ( ch == '\\' ) {
				formatData.append( strFormat.charAt( ++i ) );
			}
			else if ( ch == '\"' ) {
				// toggle double quotes
				bText = !bText;
			}
			// anything in double quotes is text, should be attached to formatData
			else if ( bText ) {
				formatData.append( ch );
			}
			else if ( insertIndex == -1 && ( ch == '0' || ch == '#' ) ) {
				insertIndex = formatData.length();
				bFormula = true;
				// Since loading numeric characters into formulaText is done in bFormula = true,
				// the first character needs to be included here.
				formulaText += ch;
			}
			else {
				// Handle the remaining characters during analysis of the format
				formatData.append( ch );
			}
		}

		// split format text to integer and after decimal point
		index = formulaText.indexOf( '.' );
		if ( index == -1 ) {
			integerFormula = formulaText.substring( 0 );
		}
		else {
			integerFormula = formulaText.substring( 0, index );
			decimalFormula = formulaText.substring( index + 1 );
		}

		// if thousand sperator
		bIs1000 = false;
		if ( integerFormula.indexOf( ',' ) != -1 ) {
			bIs1000 = true;
			integerFormula = integerFormula.replaceAll( ",", "" );
		}

		// Save the sign of the string to sign
		char chSign = '+';
		// The sign is taken off only for nonzero values, and the end of this method puts a '-' back
		// in front of the whole result.
		if ( ( strData.charAt( 0 ) == '+' || strData.charAt( 0 ) == '-' ) && ( Double.parseDouble( strData ) != 0 ) ) {
			chSign = strData.charAt( 0 );
			strData = strData.substring( 1 );
		}

		// Input value is divided into integer and decimal value at the decimal point
		index = strData.indexOf( '.' );
		if ( index == -1 ) {
			integerValue = strData;
		}
		else {
			integerValue = strData.substring( 0, index );
			decimalValue = strData.substring( index + 1 );
		}

		// format an integer. # should be displayed as is, and 0 should be filled
		if ( integerValue.length() <= integerFormula.length() ) {
			// Idenified that integer formatted data is appended to the opposite order
			for ( int i = integerFormula.length() - 1, j = integerValue.length() - 1; i > -1; i--, j-- ) {
				// check whether j is the last index of integer value string 
				if ( j == 0 ) {
					// a leading 0 of the value is kept only where the format has 0
					if ( integerValue.charAt( j ) != '0' || integerFormula.charAt( i ) == '0' ) {
						integerFormatData.append( integerValue.charAt( j ) );
					}
				}
				else if ( j > 0 ) {
					integerFormatData.append( integerValue.charAt( j ) );
				}
				// if format is 0 for this position, input 0 to make 0 be displayed in integer
				else {
					if ( integerFormula.charAt( i ) == '0' )
						integerFormatData.append( '0' );
				}

			}
			// Since integer value string is filled from back, reverse
			integerFormatData.reverse();
		}
		// Number of digits of the integer value is already greater than the format, simply copy.
		// This phenomenon happens from 1.99e4, 1e2, or similar data when formatting 0.
		else {
			integerFormatData.append( integerValue );
		}

		// If there's a comma
		if ( bIs1000 && ( integerFormatData.length() > 3 ) ) {
			// Commas go in from the left. The first group takes length % 3 digits, or 3 when that
			// is 0. Each insert lengthens the buffer by one, so the next position is 4 further on.
			// For "1234567": 1,234567, then 1,234,567.
			index = integerFormatData.length() % 3;
			length = integerFormatData.length();
			if ( index == 0 ) {
				index = 3;
			}
			while ( index < length ) {
				integerFormatData.insert( index, ',' );
				index += 4;
				length++;
			}
		}

		// if there's digits after decimal point in the format
		if ( decimalFormula.length() != 0 ) {
			StringBuffer decimalOrg = new StringBuffer();
			decimalFormatData.append( "." );
			decimalOrg.append( "." );
			// # of digits after decimal point of the format to format
			int nF = decimalFormula.length();
			// # of digits after decimal point of the value to be formatted
			int nV = decimalValue.length();

			for ( int i = 0, j = 0; i < nF; i++, j++ ) {
				if ( j < nV ) {
					// a 0 digit where the format has # or ? is left out
					// (? puts a space instead)
					if ( ( decimalValue.charAt( j ) == '0' ) && ( decimalFormula.charAt( i ) != '0' ) ) {
						if ( decimalFormula.charAt( i ) == '?' ) {
							decimalFormatData.append( ' ' );
						}
					}
					// if not
					else {
						if ( decimalValue.charAt( j ) != '0' ) {
							decimalFormatData.delete( 0, decimalFormatData.length() );
							decimalFormatData.append( decimalOrg );
						}
						// Append j-th value to formatData
						decimalFormatData.append( decimalValue.charAt( j ) );
					}
					decimalOrg.append( decimalValue.charAt( j ) );

					// Rounding to the nF-th digit after the decimal point
					if ( ( i == nF - 1 ) && ( j + 1 < nV ) ) {
						if ( deciRound ) {
							// A next digit of 5 to 9 rounds up. A digit that overflows '9' becomes
							// '0' and the carry moves left. The '.' steps to the next character
							// and is put back. A carry past the '.' goes on into the integer
							// digits below: 0.996 to two places gives 1.00.
							if ( decimalValue.charAt( j + 1 ) > '4' ) {
								for ( index = decimalOrg.length() - 1; index > -1; --index ) {
									char num = decimalOrg.charAt( index );
									if ( ++num > '9' ) {
										decimalOrg.setCharAt( index, '0' );
									}
									else {
										if ( num == '.' + 1 ) {
											decimalOrg.setCharAt( index, '.' );
										}
										else {
											decimalOrg.setCharAt( index, num );
											break;
										}
									}
								}
								bCarry = ( index == -1 );
								// After a carry, the output is rebuilt from decimalOrg, so zeros
								// left out under # come back.
								decimalFormatData.delete( 0, decimalFormatData.length() );
								decimalFormatData.append( decimalOrg );
							}
						}
					}
				}
				else {
					// if j is greater than digits in the input string,
					// but digit for i-th position has 0, input 0 to output
					if ( decimalFormula.charAt( i ) == '0' ) {
						decimalFormatData.append( '0' );
					}
					// in case of ?, add space but actual align is not satisfied
					else if ( decimalFormula.charAt( i ) == '?' ) {
						decimalFormatData.append( ' ' );
					}
				}
			}

			// If input string is only decimal point #, then ignore decimal point, just delete
			if ( skipDeciPoint ) {
				if ( decimalFormatData.length() == 1 ) {
					decimalFormatData.delete( 0, decimalFormatData.length() );
				}
				else {
					boolean bReplace = true;
					for ( int i = 1; i < decimalFormatData.length(); i++ ) {
						if ( decimalFormatData.charAt( i ) != ' ' ) {
							bReplace = false;
							break;
						}
					}
					if ( bReplace ) {
						decimalFormatData.setCharAt( 0, ' ' );
					}
				}
			}
		}
		if ( decimalFormula.length() == 0 || bCarry ) {
			if ( deciRound ) {
				// Handle rounding up when format does not include decimal point
				// whereas the value includes decimal point, and a carry out of the decimals.
				// Commas are skipped; a carry out of the first digit adds a leading 1.
				if ( bCarry || ( ( decimalValue.length() > 0 ) && ( decimalValue.charAt( 0 ) > '4' ) ) ) {
					for ( index = integerFormatData.length() - 1; index > -1; --index ) {
						char num = integerFormatData.charAt( index );
						if ( ++num > '9' ) {
							integerFormatData.setCharAt( index, '0' );
						}
						else {
							if ( num == ',' + 1 ) {
								integerFormatData.setCharAt( index, ',' );
							}
							else {
								integerFormatData.setCharAt( index, num );
								break;
							}
						}
					}
					// "999,999" becomes "000,000" and takes "1,"; a first group of 3 digits leaves
					// a length of 3, 7, 11, ...
					if ( index == -1 ) {
						integerFormatData.insert( 0, bIs1000 && integerFormatData.length() % 4 == 3 ? "1," : "1" );
					}
				}
			}
		}

		// add numeric formatted output to other characters with format and format with formatData
		formatData.insert( insertIndex, integerFormatData.append( decimalFormatData ).toString() );

		// output the sign of the last formatData string inserted by the original value
		if ( chSign == '-' ) {
			formatData.insert( 0, '-' );
		}

		return formatData.toString();
	}

	protected String formatDate( String strData )
	{
		String year = "", month = "", day = "";
		// A date without a time is taken at midnight.
		String hour = "00", minute = "00", second = "00";
		String formulaText = strFormat;
		StringBuffer formatData = new StringBuffer();
		int index = 0;

		// #DATE and #TIME stand for the current date and time.
		if ( strData.equals( "#DATE" ) || strData.equals( "#TIME" ) ) {
			strData = new SimpleDateFormat( "yyyyMMddHHmmss" ).format( new Date() );
		}

		// collect the digits and determine whether the year comes first or last
		index = strData.indexOf( "#SERVERDATE#" );
		if ( index == -1 ) {
			// The year comes first when the first separator follows 4 digits. It also comes first
			// when a 4-digit undelimited prefix is over 1231 and so cannot be MMDD. "20240131" has
			// 2024 > 1231, so the year is first. "01312024" has 0131, so it is MMDD then the year.
			// "12-31-2024" has 2 digits before the separator, so the year is last.
			boolean bOrder = true, bFirstSep = true;
			String strTemp = "";
			for ( int i = 0; i < strData.length(); i++ ) {
				char ch = strData.charAt( i );
				if ( '0' <= ch && ch <= '9' ) {
					if ( bFirstSep ) {
						if ( strTemp.length() == 4 ) {
							bOrder = ( Integer.parseInt( strTemp ) > 1231 );
							bFirstSep = false;
						}
					}
					strTemp += ch;
					continue;
				}

				if ( bFirstSep ) {
					if ( strTemp.length() == 2 ) {
						bOrder = false;
					}
					bFirstSep = false;
				}
			}

			// extract year, month, and date
			index = 0;
			if ( bOrder ) {
				// At least 8 digits are needed here. For type 2, enableFormat requires this.
				year = strTemp.substring( index, index + 4 );
				index += 4;
				month = strTemp.substring( index, index + 2 );
				index += 2;
				day = strTemp.substring( index, index + 2 );
				index += 2;
			}
			else {
				month = strTemp.substring( index, index + 2 );
				index += 2;
				day = strTemp.substring( index, index + 2 );
				index += 2;
				year = strTemp.substring( index, index + 4 );
				index += 4;
			}

			// extract hour, minute, and second
			int cnt = 0;
			// Any digits left after the date are read in pairs as hour, minute and second. Those
			// that are absent stay "00".
			while ( index < strTemp.length() ) {
				if ( cnt == 0 ) {
					hour = strTemp.substring( index, index + 2 );
				}
				else if ( cnt == 1 ) {
					minute = strTemp.substring( index, index + 2 );
				}
				else {
					second = strTemp.substring( index, index + 2 );
				}
				index += 2;
				cnt++;
			}
		}
		else {
			// Text before the marker is prefixed to the format, and text after the seconds is
			// appended below. Y, M, D and the other letters in that text are therefore substituted
			// as well.
			if ( index != 0 ) {
				formulaText = strData.substring( 0, index ) + formulaText;
			}

			// After the 12-character marker the layout is fixed: YYYY, then MM, DD, hh, mm, ss,
			// each preceded by one separator. For "#SERVERDATE#2024-01-31 13:05:09", the +5 skips
			// the 4 year digits and the '-'.
			index += 12;
			year = strData.substring( index, index + 4 );
			index += 5;
			month = strData.substring( index, index + 2 );
			index += 3;
			day = strData.substring( index, index + 2 );
			index += 3;
			hour = strData.substring( index, index + 2 );
			index += 3;
			minute = strData.substring( index, index + 2 );
			index += 3;
			second = strData.substring( index, index + 2 );
			index += 2;

			if ( index < strData.length() ) {
				formulaText += strData.substring( index );
			}
		}

		// if not a valid date, return input string
		if ( !isValidDate( year, month, day, hour, minute, second ) ) {
			return strData;
		}

		String formula = "";
		boolean bText = false, bFormula = false;

		// find position of date/time format and replace yy, mm, dd, etc into each value.
		for ( int i = 0; i < formulaText.length(); i++ ) {
			char ch = formulaText.charAt( i );

			if ( bFormula ) {
				// A run of the same letter, for example "YYYY", forms one token. The token is
				// emitted at the first differing character.
				if ( formula.charAt( 0 ) == ch ) {
					formula += ch;
					continue;
				}
				else {
					bFormula = false;
					formatData.append( getDateFormat( formula, year, month, day, hour, minute, second ) );
					formula = "";
				}
			}

			if ( ch == '\\' ) {
				formatData.append( formulaText.charAt( ++i ) );
			}
			else if ( ch == '\"' ) {
				bText = !bText;
			}
			else if ( bText ) {
				formatData.append( ch );
			}
			else if ( ( ch == 'Y' ) || ( ch == 'M' ) || ( ch == 'D' ) || ( ch == 'H' ) || ( ch == 'h' ) || ( ch == 'm' ) || ( ch == 's' ) ) {
				bFormula = true;
				formula += ch;
			}
			else if ( ch == 'A' ) {
				if ( formulaText.indexOf( "AM/PM", i ) == i ) {
					bFormula = true;
					formula = "AM/PM";
					// The loop's own increment skips the fifth character of "AM/PM".
					i += 4;
				}
			}
			else {
				formatData.append( ch );
			}
		}

		// Flushes a token that runs to the end of the format.
		if ( !formula.equals( "" ) ) {
			formatData.append( getDateFormat( formula, year, month, day, hour, minute, second ) );
		}

		return formatData.toString();
	}

	protected String formatText( String strData )
	{
		return strData;
	}

	protected String exponentToNumeric( String strData )
	{
		if ( strData.equals( "" ) ) {
			return strData;
		}

		char chSign = '+';
		int index = 0;

		// exclude + or - in the front
		if ( ( strData.charAt( index ) == '+' ) || ( strData.charAt( index ) == '-' ) ) {
			chSign = strData.charAt( index );
			index++;
		}

		// stringBreak is compared with -1 and used as the position of the exponent letter.
		int expIndex = AIFunction.stringBreak( strData, "eE" );

		if ( expIndex == -1 ) {
			return strData;
		}

		String strNumeric = strData.substring( index, expIndex );
		expIndex++;
		// convert exponent string to integer
		int expValue = AIFunction.atoi( strData.substring( expIndex ) );

		// A zero exponent returns the mantissa, with '-' kept and '+' dropped.
		if ( expValue == 0 ) {
			strData = "";
			if ( chSign == '-' ) {
				strData += chSign;
			}
			strData += strNumeric;
			return strData;
		}

		int decimalLen = 0;

		// calculate how many digits number has after decimal dot
		if ( strNumeric.indexOf( '.' ) != -1 ) {
			// For "1.25e3": 2 decimals, digits "125", and 3 - 2 = 1 zero appended gives "1250".
			decimalLen = strNumeric.length() - ( strNumeric.indexOf( '.' ) + 1 );
			strNumeric = strNumeric.replaceAll( "\\.", "" );
		}

		// Leading zeros are stripped. All zeros give "0" without a sign.
		for ( int i = 0; i < strNumeric.length(); i++ ) {
			if ( strNumeric.charAt( i ) != '0' ) {
				strData = strNumeric.substring( i );
				break;
			}
			else if ( i + 1 == strNumeric.length() ) {
				strData = "0";
				return strData;
			}
		}

		// expand strData as large as exponent
		if ( ( expValue - decimalLen ) > 0 ) {
			for ( int i = 0; i < expValue - decimalLen; i++ ) {
				strData += "0";
			}
		}
		else if ( ( expValue - decimalLen ) < 0 ) {
			// For "1.5e-3": digits "15", and 2 + (-3) - 1 = -2, so two zeros are prefixed, giving
			// "0.0015".
			int decimalPoint = strData.length() + expValue - decimalLen;

			// If negative, insert 0. ahead of number
			if ( decimalPoint <= 0 ) {
				for ( int i = 0; i > decimalPoint; i-- ) {
					strData = "0" + strData;
				}
				strData = "0." + strData;
			}
			else {
				String newData = strData.substring( 0, decimalPoint );
				newData += "." + strData.substring( decimalPoint );
				strData = newData;
			}
		}
		// add sign ahead of the number
		if ( chSign == '-' ) {
			strData = "-" + strData;
		}

		return strData;
	}

	protected boolean isValidDate( String year, String month, String day, String hour, String minute, String second )
	{
		// Month at most 12. Day up to the month's length, with February following the Gregorian
		// leap rule (2000 has 29 days, 1900 has 28). Hour, minute and second are "00" when only a
		// date was given.
		if ( Integer.parseInt( month ) > 12 ) {
			return false;
		}

		int month_num = Integer.parseInt( month );
		if ( month_num == 2 ) {
			int year_num = Integer.parseInt( year );
			if ( ( ( year_num % 400 ) == 0 ) || ( ( ( year_num % 100 ) != 0 ) && ( ( year_num % 4 ) == 0 ) ) ) {
				if ( Integer.parseInt( day ) > 29 ) {
					return false;
				}
			}
			else {
				if ( Integer.parseInt( day ) > 28 ) {
					return false;
				}
			}
		}
		else if ( ( month_num == 4 ) || ( month_num == 6 ) || ( month_num == 9 ) || ( month_num == 11 ) ) {
			if ( Integer.parseInt( day ) > 30 ) {
				return false;
			}
		}
		else {
			if ( Integer.parseInt( day ) > 31 ) {
				return false;
			}
		}

		if ( ( AIFunction.atoi( hour ) > 23 ) || ( AIFunction.atoi( minute ) > 59 ) || AIFunction.atoi( second ) > 59 ) {
			return false;
		}

		return true;
	}

	// Return formatted date based on format specified
	protected String getDateFormat( String formula, String year, String month, String day, String hour, String minute, String second )
	{
		String strText = "";
		char ch = formula.charAt( 0 );

		if ( ch == 'Y' ) {
			// Y or YY gives the last two digits. YYY or more gives all of them.
			if ( formula.length() <= 2 ) {
				strText = year.substring( 2 );
			}
			else if ( formula.length() >= 3 ) {
				strText = year;
			}
		}
		else if ( ch == 'M' ) {
			if ( formula.length() == 1 ) {
				strText = month;
				if ( strText.charAt( 0 ) == '0' ) {
					strText = strText.substring( 1 );
				}
			}
			else if ( formula.length() == 2 ) {
				strText = month;
			}
			else if ( formula.length() == 3 ) {
				switch ( Integer.parseInt( month ) ) {
					case 1:
						strText = "Jan";
						break;
					case 2:
						strText = "Feb";
						break;
					case 3:
						strText = "Mar";
						break;
					case 4:
						strText = "Apr";
						break;
					case 5:
						strText = "May";
						break;
					case 6:
						strText = "Jun";
						break;
					case 7:
						strText = "Jul";
						break;
					case 8:
						strText = "Aug";
						break;
					case 9:
						strText = "Sep";
						break;
					case 10:
						strText = "Oct";
						break;
					case 11:
						strText = "Nov";
						break;
					case 12:
						strText = "Dec";
						break;
					default:
						// A month outside 1 to 12 prints "00".
						strText = "00";
						break;
				}
			}
			else if ( formula.length() >= 4 ) {
				switch ( Integer.parseInt( month ) ) {
					case 1:
						strText = "January";
						break;
					case 2:
						strText = "February";
						break;
					case 3:
						strText = "March";
						break;
					case 4:
						strText = "April";
						break;
					case 5:
						strText = "May";
						break;
					case 6:
						strText = "June";
						break;
					case 7:
						strText = "July";
						break;
					case 8:
						strText = "August";
						break;
					case 9:
						strText = "September";
						break;
					case 10:
						strText = "October";
						break;
					case 11:
						strText = "November";
						break;
					case 12:
						strText = "December";
						break;
					default:
						strText = "00";
						break;
				}
			}
		}
		else if ( ch == 'D' ) {
			strText = day;
			if ( formula.length() == 1 && ( strText.charAt( 0 ) == '0' ) ) {
				strText = strText.substring( 1 );
			}
		}
		else if ( ch == 'H' ) {
			// H shows a 12-hour value: 13 becomes 1, while 0 and 12 stay as they are. HH pads to
			// two digits. h shows the stored hour.
			int hour_num = Integer.parseInt( hour );
			if ( hour_num > 12 ) {
				strText = Integer.toString( hour_num - 12 );
			}
			else {
				strText = Integer.toString( hour_num );
			}
			if ( formula.length() >= 2 && strText.length() == 1 ) {
				strText = "0" + strText;
			}
		}
		else if ( ch == 'h' ) {
			strText = hour;
			if ( formula.length() == 1 && strText.charAt( 0 ) == '0' ) {
				strText = strText.substring( 1 );
			}
		}
		else if ( ch == 'm' ) {
			strText = minute;
			if ( formula.length() == 1 && strText.charAt( 0 ) == '0' ) {
				strText = strText.substring( 1 );
			}
		}
		else if ( ch == 's' ) {
			strText = second;
			if ( formula.length() == 1 && strText.charAt( 0 ) == '0' ) {
				strText = strText.substring( 1 );
			}
		}
		else if ( ch == 'A' ) {
			if ( AIFunction.atoi( hour ) >= 12 ) {
				strText = "PM";
			}
			else {
				strText = "AM";
			}
		}

		return strText;
	}

}
