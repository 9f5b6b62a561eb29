/*
 * Packs either a 16-character text or a millisecond timestamp into a 128-bit frame, renders it as
 * 32 uppercase hex digits, and reads such frames back. Encoding builds a boolean array in this
 * order: an 8-bit header, a 96-bit payload (sixteen 6-bit characters or a 96-bit big-endian
 * number), a 16-bit day count, and an 8-bit ending. getHexString packs that array through a
 * BitSet, so array index 8j+k becomes bit k of byte j. Decoding rebuilds the same index order from
 * the hex and checks the header and ending bits. It then reads the payload back; the day count is
 * never read.
 */
package com.seltevex.hphstacks;

import android.util.Log;

import com.seltevex.hphstacks.utils.HPH_StringUtility;

import java.util.BitSet;
import java.util.Date;

public class HPH_Encoding {
	
	/**
	 * Width of the leading marker; the decoder also uses it as the offset where the character
	 * payload starts.
	 */
	int HEADER_BIT_LENGTH=8;
	int ENDING_BIT_LENGTH=8;
	/**
	 * Bits per character; the decoder steps through the payload in strides of this size.
	 */
	int CHAR_BIT_LENGTH=6;
	int ISSUE_DATE_BIT_LENGTH=16;
	
	
	
	
	
	public String encodetoHex(String text)  throws Exception  {
		
		boolean[]  bin=  getBinaryData( text);
		return  getHexString(bin);
		
	}
	
	/**
	 * Puts the current time in milliseconds in the payload instead of text;
	 * decodeGeneratedDateTime recovers that number.
	 */
	public String encodetoHexGeneratedDatetime()  throws Exception  {
		
		boolean[]  bin=  getBinaryGeneratedDateTime(null);
		return  getHexString(bin);
		
	}	

	/**
	 * Same as the one-argument form, except that a positive currentC (milliseconds) sets the day
	 * count; it has no effect on the text payload.
	 */
	public String encodetoHex(String text,Long currentC)  throws Exception  {
		
		boolean[]  bin=  getBinaryData( text, currentC);
		return  getHexString(bin);
		
	}
	
	 
	
	/**
	 * A non-null currentD supplies the 96-bit timestamp and null means now. Long.toBinaryString
	 * never exceeds 64 digits, so the 96-bit width check in getArrBinEncodeLong cannot fail for
	 * the timestamp.
	 */
	boolean[] getBinaryGeneratedDateTime(Date currentD) throws Exception{
		Long currentC;
		Long currentD2;
		Date currentD3 = new Date();
		
		  currentC = (Long) ((currentD==null)?new Long(currentD3.getTime()):new Long(currentD.getTime()));
		  // day count is always taken from the current time
		  currentD2 = new Long(currentD3.getTime()) / 86400000;
		
		boolean[]   s_bool=new boolean[0];
		
		boolean[]   bool_header=getArrBinHeader();
		boolean[]   bool_searchSegment=getArrBinEncodeLong(currentC,96);
		boolean[]   bool_currentDays=getArrBinEncodeLong(currentD2,16);
		boolean[]   bool_ending=getArrBinEnding();
		
		// header, timestamp (96 bits), day count (16 bits), ending
		s_bool=concatBooleanArray(s_bool,bool_header);
		s_bool=concatBooleanArray(s_bool,bool_searchSegment);
		s_bool=concatBooleanArray(s_bool,bool_currentDays);
		
		s_bool=concatBooleanArray(s_bool,bool_ending);
		  
	return s_bool;
	}
	
	
 
	 
	
	boolean[] getBinaryData(String text)  throws Exception{
			return  getBinaryData(text,new Long(new Date().getTime()));
			
		}
	 
	
	/**
	 * Header (8) plus sixteen 6-bit characters (96) plus day count (16) plus ending (8) gives 128
	 * bits, the 32 hex digits decodeData requires. Text that pads to more than 16 characters gives
	 * a longer frame, which decodeData rejects.
	 */
	boolean[] getBinaryData(String query,Long currentC)  throws Exception{
	
			Date currentD= new Date();
		 
			// Whole days since the epoch, by integer division by 86400000, the milliseconds in a
			// day. A null, zero or negative currentC falls back to the current time. A count above
			// 65535 makes the 16-bit encoding below throw.
			Long  currentD2 = (Long) ((currentC!=null&&currentC>0)?currentC :new Long(currentD.getTime()))/86400000;
		 
			// Space padding fills the 16 character slots; a space encodes as six false bits.
			String keywords16Fw = HPH_StringUtility.rightPad(query, 16, ' ');
			boolean[]   s_bool=new boolean[0];
		 	boolean[]   bool_header=getArrBinHeader();
			boolean[]   bool_query=getArrBinEncodeString(keywords16Fw );
			boolean[]   gen_days=getArrBinEncodeLong(currentD2,16);
			boolean[]   bool_ending=getArrBinEnding();
			
			s_bool=concatBooleanArray(s_bool,bool_header);
			s_bool=concatBooleanArray(s_bool,bool_query);
			s_bool=concatBooleanArray(s_bool,gen_days);
			s_bool=concatBooleanArray(s_bool,bool_ending); 
		return s_bool;
	}
		
	
	String getHexString(boolean[] b){
	    // BitSet.toByteArray stores set bit 8j+k as bit k (least significant first) of byte j. So
	    // the header array 0,0,1,0,1,0,0,0 becomes byte 0x14 and the ending 0,1,0,0,0,1,0,0
	    // becomes 0x22.
	    byte[] asBitSet= bitToByteArray(b);
	    StringBuilder sb2=new StringBuilder();
	 for(int i=0;i<b.length;i++){
		 sb2.append(b[i]==false?'0':'1');
	 }
	   
	    sb2=new StringBuilder();
	    
	    for(int i=0;i<asBitSet.length;i++){
	    	// %02X on a Byte prints a negative value in its unsigned form, e.g. -1 as FF, so each
	    	// byte yields exactly two digits.
	    	sb2.append(String.format("%02X", asBitSet[i]));
		 }
		
	    String hex= sb2.toString();
	  
	  
	    sb2=new StringBuilder();
	  
	    for(int i=0;i<hex.length()/2;i++){
	    	sb2.append(hex.charAt(2*i)) ;
	    	sb2.append(hex.charAt((2*i)+1));
	    	sb2.append(' ');
	    }
	  
	   
	   return hex;
	}
	
	/**
	 * Marker that decodeData checks at bits 0 to 7; bits 2 and 4 are set, so the hex output starts
	 * with 14.
	 */
	boolean[] getArrBinHeader(){
		boolean[] head = new boolean[8];
		
		head[0] = false;
		head[1] = false;
		head[2] = true;
		head[3] = false;
		
		head[4] = true;
		head[5] = false;
		head[6] =false;
		head[7] = false;
		return head;
	}	

	/**
	 * Marker that decodeData checks at bits 120 to 127; it makes the hex end in 22. Because it is
	 * nonzero, BitSet.toByteArray never trims the final byte of a full frame.
	 */
	boolean[] getArrBinEnding(){
		boolean[] head = new boolean[8];
		
		head[0] = false;		
		head[1] = true;
		head[2] = false;
		head[3] = false;
		
		head[4] = false;
		head[5] = true;
		head[6] =false;
		head[7] = false;
		return head;
	}

	
	
	
	
	
	
	/**
	 * Writes l most significant bit first into exactly bitlenth slots, left-padded with zeros;
	 * e.g. 5 with 16 bits gives 0000000000000101. A negative value yields 64 binary digits, so it
	 * fails any width below 64.
	 */
	boolean[]  getArrBinEncodeLong(long l,int bitlenth) throws Exception{
		String s = Long.toBinaryString(l);
		if(s!=null&&s.length()>bitlenth  ){
			throw new Exception("Binary value of "+l+" is longer than bit size:" + bitlenth);  
		}else{
			s = HPH_StringUtility.leftPad(s, bitlenth, '0');
			boolean[] s_bool = new boolean[bitlenth];
			for (int k = 0; k < bitlenth; k++) {
				s_bool[k] = (s.charAt(k) == '0') ? false : true;
			}
			return s_bool;
		}		
	}
	
	/**
	 * Null becomes empty and yields an empty array; each character adds six bits in order, so 16
	 * characters give 96.
	 */
	boolean[]  getArrBinEncodeString(String kw_S) {
		if (kw_S == null)
			kw_S = "";
		boolean[]     s_bool = new boolean[0];
		char[] c = kw_S.toCharArray();

		for (int k = 0; k < c.length; k++) {
			boolean[] bolc = getArrayBinaryChar(c[k]);
			s_bool = concatBooleanArray(s_bool, bolc);
		}
		return s_bool;
	}
	
	 
	
	/**
	 * Returns a new array and leaves both inputs unchanged, so callers must reassign the result.
	 */
	public boolean[] concatBooleanArray(boolean[] xs, boolean[] ys) {
	    final int n = xs.length;
	    final int m = ys.length;
	    final boolean[] ns = new boolean[n+m];
	    System.arraycopy(xs, 0, ns, 0, n);
	    System.arraycopy(ys, 0, ns, n, m);
	    return ns;
	}
	
	
	private static byte[] bitToByteArray(boolean[] bool) {
		  BitSet bits = new BitSet(bool.length);
		for(int i=0; i<bool.length; i++) {
		   bits.set(i, bool[i]);
		}
		
		// toByteArray omits trailing zero bytes, so the result is shorter than bool.length/8 when
		// the final bits are all false.
		return bits.toByteArray();
		
	}
	
/**
 * Reverses the packing in getHexString. Each hex digit first becomes four bits, most significant
 * first, so index n holds the n-th bit of the written hex. Each group of eight is then mirrored,
 * so bit k of byte i lands at index 8i+k, the index the encoder's boolean array used. Null returns
 * null, and a non-hex character makes Byte.parseByte throw NumberFormatException.
 */
public static BitSet ConvertHexToBitArray( String value) { 
    if (value == null) { return null;}
    char[] hexDigits =    value.toCharArray()  ;  
    BitSet bin = new BitSet(hexDigits.length*4);
    String s = "";
	for(int i=0;i<hexDigits.length;i++){
	    byte decoded = Byte.parseByte(String.valueOf(hexDigits[i]), 0x10);
	    for (int j = 0; j < 4; j++){
	    	int k = (i*4+j);
	    	// The mask picks bits 3, 2, 1, 0 in turn; e.g. digit A (10) yields 1,0,1,0.
	    	int s_int = decoded & (1 << (3 - j));
	    	bin.set(k, (s_int != 0)?true:false);
	    	s+=(s_int != 0)?"1":"0";
	    }
    		
	}
    // reverse the bit order within each byte
    BitSet bits2 = new BitSet(bin.size());
    
    // bin.size() is the allocated capacity in bits, a multiple of 64. For the 32 digits decodeData
    // accepts, it is exactly 128, i.e. 16 bytes.
    for(int i=0;i<bin.size()/8;i++){
    	s="";
    	for(int k=0;k<8;k++){
      	// For the first byte 14, expanded as 00010100, mirroring gives 0,0,1,0,1,0,0,0, the header
      	// pattern.
      	boolean v=bin.get((i*8)+(7-k));
    	bits2.set((i*8)+k, v);
		s+=v?"1":"0";
    	}
    }
	return bits2;

}

  public String decodeGeneratedDateTime(String hexStr)  throws Exception{
	  return decodeData(hexStr,true);
  } 

  /**
   * Used as a count of characters rather than bits: 16 characters, and times 6 gives the 96-bit
   * payload width.
   */
  static final int KEYWORD_BIT_LENGTH=16;
  
  
 /**
  * Accepts exactly 32 hex digits. Bits 0 to 7 and 120 to 127 are matched one by one against the
  * header and ending patterns, and any mismatch throws. On a match it returns either the 96-bit
  * payload as a decimal number or the 16 decoded characters.
  */
 public String decodeData(String hexStr,boolean isGenDateTime)  throws Exception{
	int str_length = 16*2;// 128 bits as hex digits
	if(hexStr.length()!=str_length){	
		throw new Exception("Invalid encoding format:"+hexStr);
	}else{
		
		
		BitSet bin_data = ConvertHexToBitArray(hexStr); 
		String binary="";  
		for(int i=0; i<bin_data.size(); i++) {
			binary+=bin_data.get(i)?"1":"0";
		  
		   
		}
	if(!bin_data.get(0)&&!bin_data.get(1)&&bin_data.get(2)&&!bin_data.get(3)&&
			bin_data.get(4)&&!bin_data.get(5)&& 	!bin_data.get(6)&&!bin_data.get(7)&&
			// ending
			!bin_data.get(120)&&bin_data.get(121)&&!bin_data.get(122)&&!bin_data.get(123)&&
			!bin_data.get(124)&&bin_data.get(125)&& 	!bin_data.get(126)&&!bin_data.get(127)
			){				if(isGenDateTime){
							Log.v("HPH_Encoding","Date bits : "+bin_data);
							// Reads bits 8 to 103 most significant first. Long.parseLong accepts
							// the leading zeros added during encoding, so this returns the encoded
							// millisecond value.
							long long_datetime= Long.parseLong(getBinaryString(bin_data,HEADER_BIT_LENGTH , KEYWORD_BIT_LENGTH*6),2);
							return ""+long_datetime;
					    }else{
					    	// The third argument is a character count, so this decodes 16 slots
					    	// starting right after the header.
					    	return bigEndianLetterEncoding(bin_data,0,KEYWORD_BIT_LENGTH);
					    }
			
				}else	{
					
					throw new Exception("Invalid encoding format:"+hexStr);
				}
			 
		}
	 
 }


 /**
  * Uses the platform default charset.
  */
 public static byte[] StringToByteArray(String str) {
    return  str.getBytes();
}
 

 
 /**
  * Returns one character per bit, from startIndexBit for segmentLength_bit bits, in index order.
  */
 String getBinaryString(BitSet set,int startIndexBit,int segmentLength_bit){
 		StringBuilder s = new StringBuilder();
		  for(int j=startIndexBit; j<(startIndexBit+segmentLength_bit); j++) {
			  s.append(set.get(j)?"1":"0");
		  }
		  return s.toString();
 	}	
 	
 
 /**
  * endIndexBit is a count of characters, not an end index. Slot i reads bits HEADER_BIT_LENGTH+6i
  * through HEADER_BIT_LENGTH+6i+5; e.g. slot 1 reads bits 14 to 19. Codes with no mapping come
  * back as spaces, so padding and unsupported input both decode as spaces, and trailing spaces are
  * kept.
  */
 String bigEndianLetterEncoding(BitSet bin_seq,int startIndexBit,int endIndexBit){
 		StringBuilder s_letter = new StringBuilder();
 		boolean[] b_letter;
 		for(int i=startIndexBit;i< startIndexBit+endIndexBit; i++) {
 			b_letter=new boolean[CHAR_BIT_LENGTH];
 			for(int j=0; j<CHAR_BIT_LENGTH; j++) {
 				b_letter[j]= bin_seq.get(HEADER_BIT_LENGTH+(i*CHAR_BIT_LENGTH)+j);
 			}

			char c = bigEndianLetterEncoding(b_letter);
			if(c!= '\0'){
				s_letter.append(  c);
				
			} else{
				s_letter.append( ' ');
			}
 		}
 		return s_letter.toString();
 	}
 
 
 /**
  * Treats binLetter[0] as the least significant bit and inverts the value as 63 minus it. '0' is
  * six true bits: value 63, giving 0. 'A' is 1,0,1,0,1,1: value 1+4+16+32=53, giving 10, and
  * (char)(10+55) is 'A'. Results 36 to 63 return the null character; this includes the all-false
  * space code, since 63 minus 0 is 63.
  */
 char bigEndianLetterEncoding(boolean[] binLetter){
 	double v_bin=0.0;
 	for(int i=0;i<6;i++){
 		v_bin += ((double)(binLetter[i]?1:0) * Math.pow(2,i));
 		
 	}

 	int int_letter= (63- (int)v_bin);
 	if(int_letter<10){
 		return (String.valueOf(int_letter)).charAt(0);
 	}else if(int_letter<=35){
 		 char non_ascii = (char)(int_letter+55);
 		return non_ascii;
 	}else{
 		return '\0';
 	}
 }
 
 
 /**
  * Maps 0-9 and uppercase A-Z to the six-bit codes that bigEndianLetterEncoding reverses. Read
  * with s_bool[0] as least significant, each code equals 63 minus the character's index: the digit
  * value, or 10 for A up to 35 for Z. Space, lowercase letters and every other character give six
  * false bits, which decode as a space.
  */
 boolean[]  getArrayBinaryChar(char chara) {
	boolean[] s_bool = new boolean[CHAR_BIT_LENGTH];
	switch (chara) {
		
		
		case '0':
			s_bool[0]=true;
				s_bool[1]=true;
				s_bool[2]=true;
				s_bool[3]=true;
				
				s_bool[4]=true;
				s_bool[5]=true;
			break;
		case '1':
			s_bool[0]=false;
				s_bool[1]=true;
				s_bool[2]=true;
				s_bool[3]=true;
				
				s_bool[4]=true;
				s_bool[5]=true;
			break;
		case '2':
			s_bool[0]=true;
				s_bool[1]=false;
				s_bool[2]=true;
				s_bool[3]=true;
				
				s_bool[4]=true;
				s_bool[5]=true;
			break;
		case '3':
			s_bool[0]=false;
				s_bool[1]=false;
				s_bool[2]=true;
				s_bool[3]=true;
				
				s_bool[4]=true;
				s_bool[5]=true;
			break;
			 
		case '4':
			s_bool[0]=true;
				s_bool[1]=true;
				s_bool[2]=false;
				s_bool[3]=true;
				
				s_bool[4]=true;
				s_bool[5]=true;
			break;
		
		case '5':
			s_bool[0]=false;
				s_bool[1]=true;
				s_bool[2]=false;
				s_bool[3]=true;
				
				s_bool[4]=true;
				s_bool[5]=true;
			break;
		
		case '6':
			s_bool[0]=true;
				s_bool[1]=false;
				s_bool[2]=false;
				s_bool[3]=true;
				
				s_bool[4]=true;
				s_bool[5]=true;
			break;
		
		case '7':
			s_bool[0]=false;
				s_bool[1]=false;
				s_bool[2]=false;
				s_bool[3]=true;
				
				s_bool[4]=true;
				s_bool[5]=true;
			break;
		case '8':
			s_bool[0]=true;
				s_bool[1]=true;
				s_bool[2]=true;
				s_bool[3]=false;
				
				s_bool[4]=true;
				s_bool[5]=true;
			break;
			
 		case '9':
				s_bool[0]=false;
					s_bool[1]=true;
					s_bool[2]=true;
					s_bool[3]=false;
					
					s_bool[4]=true;
					s_bool[5]=true;
			  break;
			case 'A':
				s_bool[0]=true;
					s_bool[1]=false;
					s_bool[2]=true;
					s_bool[3]=false;
					
					s_bool[4]=true;
					s_bool[5]=true;
				break;
			case 'B':
				s_bool[0]=false;
					s_bool[1]=false;
					s_bool[2]=true;
					s_bool[3]=false;
					
					s_bool[4]=true;
					s_bool[5]=true;
				break;	
			case 'C':
				s_bool[0]=true;
					s_bool[1]=true;
					s_bool[2]=false;
					s_bool[3]=false;
					
					s_bool[4]=true;
					s_bool[5]=true;
				break;	
				
			case 'D':
				s_bool[0]=false;
					s_bool[1]=true;
					s_bool[2]=false;
					s_bool[3]=false;
					
					s_bool[4]=true;
					s_bool[5]=true;
				break;	

			case 'E':
				s_bool[0]=true;
					s_bool[1]=false;
					s_bool[2]=false;
					s_bool[3]=false;
					
					s_bool[4]=true;
					s_bool[5]=true;
				break;	

			case 'F':
				s_bool[0]=false;
					s_bool[1]=false;
					s_bool[2]=false;
					s_bool[3]=false;
					
					s_bool[4]=true;
					s_bool[5]=true;
				break;
				
				
			case 'G':
				s_bool[0]=true;
					s_bool[1]=true;
					s_bool[2]=true;
					s_bool[3]=true;
					
					s_bool[4]=false;
					s_bool[5]=true;
				break;
				
				
			case 'H':
				s_bool[0]=false;
					s_bool[1]=true;
					s_bool[2]=true;
					s_bool[3]=true;
					
					s_bool[4]=false;
					s_bool[5]=true;
				break;	
				
			case 'I':
				s_bool[0]=true;
					s_bool[1]=false;
					s_bool[2]=true;
					s_bool[3]=true;
					
					s_bool[4]=false;
					s_bool[5]=true;
				break;		
				
			case 'J':
				s_bool[0]=false;
					s_bool[1]=false;
					s_bool[2]=true;
					s_bool[3]=true;
					
					s_bool[4]=false;
					s_bool[5]=true;
				break;	
				
			case 'K':
				s_bool[0]=true;
					s_bool[1]=true;
					s_bool[2]=false;
					s_bool[3]=true;
					
					s_bool[4]=false;
					s_bool[5]=true;
				break;	
			case 'L':
				s_bool[0]=false;
					s_bool[1]=true;
					s_bool[2]=false;
					s_bool[3]=true;
					
					s_bool[4]=false;
					s_bool[5]=true;
				break;
				
				
			case 'M':
				s_bool[0]=true;
					s_bool[1]=false;
					s_bool[2]=false;
					s_bool[3]=true;
					
					s_bool[4]=false;
					s_bool[5]=true;
				break;	
				
			case 'N':
				s_bool[0]=false;
					s_bool[1]=false;
					s_bool[2]=false;
					s_bool[3]=true;
					
					s_bool[4]=false;
					s_bool[5]=true;
				break;
				
				
			case 'O':
				s_bool[0]=true;
					s_bool[1]=true;
					s_bool[2]=true;
					s_bool[3]=false;
					
					s_bool[4]=false;
					s_bool[5]=true;
				break;	
				
			case 'P':
				s_bool[0]=false;
					s_bool[1]=true;
					s_bool[2]=true;
					s_bool[3]=false;
				
					s_bool[4]=false;
					s_bool[5]=true;
				break;		
				
		
			case 'Q':
				s_bool[0]=true;
					s_bool[1]=false;
					s_bool[2]=true;
					s_bool[3]=false;
				
					s_bool[4]=false;
					s_bool[5]=true;
				break;			
				
		
				
			case 'R':
				s_bool[0]=false;
					s_bool[1]=false;
					s_bool[2]=true;
					s_bool[3]=false;
				
					s_bool[4]=false;
					s_bool[5]=true;
				break;
				
								
				
		
				
			case 'S':
				s_bool[0]=true;
					s_bool[1]=true;
					s_bool[2]=false;
					s_bool[3]=false;
				
					s_bool[4]=false;
					s_bool[5]=true;
				break;					
				
			case 'T':
				s_bool[0]=false;
					s_bool[1]=true;
					s_bool[2]=false;
					s_bool[3]=false;
				
					s_bool[4]=false;
					s_bool[5]=true;
				break;						
				
				
				
			case 'U':
				s_bool[0]=true;
					s_bool[1]=false;
					s_bool[2]=false;
					s_bool[3]=false;
				
					s_bool[4]=false;
					s_bool[5]=true;
				break;	
				
				
			case 'V':
				s_bool[0]=false;
					s_bool[1]=false;
					s_bool[2]=false;
					s_bool[3]=false;
				
					s_bool[4]=false;
					s_bool[5]=true;
				break;						
		
				
			case 'W':
				s_bool[0]=true;
					s_bool[1]=true;
					s_bool[2]=true;
					s_bool[3]=true;
				
					s_bool[4]=true;
					s_bool[5]=false;
				break;					
				
			case 'X':
				s_bool[0]=false;
					s_bool[1]=true;
					s_bool[2]=true;
					s_bool[3]=true;
				
					s_bool[4]=true;
					s_bool[5]=false;
				break;	
					
			
		
			case 'Y':
				s_bool[0]=true;
					s_bool[1]=false;
					s_bool[2]=true;
					s_bool[3]=true;
				
					s_bool[4]=true;
					s_bool[5]=false;
				break;	
				
			case 'Z':
				s_bool[0]=false;
					s_bool[1]=false;
					s_bool[2]=true;
					s_bool[3]=true;
				
					s_bool[4]=true;
					s_bool[5]=false;
				break;						
		
			case ' ':
					s_bool[0]=false;
						s_bool[1]=false;
						s_bool[2]=false;
						s_bool[3]=false;
					
						s_bool[4]=false;
						s_bool[5]=false;
					break;		
			default:
				s_bool[0]=false;
					s_bool[1]=false;
					s_bool[2]=false;
					s_bool[3]=false;
				
					s_bool[4]=false;
					s_bool[5]=false;
		}
	return s_bool;
	}


 }
