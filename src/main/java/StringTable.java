/*
 * Loads a resource of "key: value" lines into a hashtable and looks values up by key, with helpers
 * for reading lines, splitting and replacing text. load reads lines until readLine returns null or
 * the stream ends; each value starts two characters after the first colon, so "title: Hello" maps
 * title to Hello.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class StringTable{
	public Hashtable table=new Hashtable();

	public static final String[] labels={new String(ArrayUtil.labelData0),new String(ArrayUtil.labelData1),new String(ArrayUtil.labelData2),new String(ArrayUtil.labelData3)};

	public static long stamp=-57685L;

	public StringTable(String filename,boolean utf8){
		load(filename, utf8);
	}

	/**
	 * In UTF mode each line is one readUTF record. Otherwise the bytes up to a carriage return
	 * become one char each, and the byte after the return is skipped. An empty line returns null,
	 * which ends load.
	 */
	public static final String readLine(DataInputStream dis,boolean utf8) throws IOException{
		if(utf8)
			return dis.readUTF();
		StringBuffer sb=new StringBuffer();
		try{
			byte ch;
			while((ch=dis.readByte())!='\r')
				sb.append((char)ch);
			dis.readByte();
		}catch(Exception e){}
		if(sb.length()>0)
			return sb.toString();
		return null;
	}

	private void load(String filename,boolean utf8){
		try{
			InputStream is=this.getClass().getResourceAsStream(filename);
			DataInputStream dis=new DataInputStream(is);
			String line;
			try{
				while((line=readLine(dis,utf8))!=null){
					int i;
					if((i=line.indexOf(':'))>-1){
						String a=line.substring(0,i);
						String b=line.substring(i+2);
						table.put(a,b);
					}
				}
			}catch(EOFException e){
			}finally{
				dis.close();
			}
			System.gc();
		}catch(Throwable t){
			throw rethrow(t);
		}
	}

	/**
	 * A missing key returns the key itself.
	 */
	public final String getString(String key){
		String l;
		if((l=(String)table.get(key))==null)
			return key;
		return l;
	}
	
	/**
	 * Returns def when the key is missing or its value is not a decimal int.
	 */
	public final int getInt(String key,int def){
		String l;
		if((l=(String)table.get(key))==null)
			return def;
		try{
			def=Integer.parseInt(l);
		}catch(Exception e){
		}
		return def;
	}

	/**
	 * Splits on every ch and keeps empty pieces, always one more piece than separators: "a,b,,c"
	 * gives a, b, an empty string and c.
	 */
	public static final String[] split(String original,char ch){
		int c=1;
		for(int i=0;i<original.length();i++)
			if(original.charAt(i)==ch)
				c++;
		String[] result=new String[c];
		while(--c>0){
			result[c]=original.substring(original.lastIndexOf(ch)+1);
			original=original.substring(0,original.lastIndexOf(ch));
		}
		result[0]=original;
		return result;
	}

	/**
	 * Replaces each occurrence by rescanning from the start: "a-b-c" with "-" replaced by "+"
	 * gives "a+b+c".
	 */
	public static String replace(String original,String out,String in){
		try{
			int s=0;
			while((s=original.indexOf(out))>=0)
				original=original.substring(0,s)+in+original.substring(s+out.length());
		}catch(Exception e){
		}
		return original;
	}

	// passes any exception on to the caller without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T{
		throw (T)thrown;
	}

}
