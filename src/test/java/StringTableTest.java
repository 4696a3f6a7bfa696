/*
 * Reads /game.txt byte by byte and /utf.bin as UTF, and checks lookups, their fallbacks, split and
 * replace.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StringTableTest{
	@Test
	public void aTableReadsInByteModeAndInUtfMode(){
		StringTable bytes=new StringTable("/game.txt",false);
		assertEquals("CLEARED",bytes.getString("46"));
		assertEquals(220,bytes.getInt("s11",0));
		// /utf.bin holds the records "name: Lanes" and "count: x7".
		StringTable utf=new StringTable("/utf.bin",true);
		assertEquals("Lanes",utf.getString("name"));
	}

	@Test
	public void aMissingKeyOrANumberThatIsNotOneFallsBack(){
		StringTable utf=new StringTable("/utf.bin",true);
		// A missing key gives the key itself back as its string.
		assertEquals("title",utf.getString("title"));
		assertEquals(5,utf.getInt("title",5));
		// The value x7 is not a number, so the default comes back.
		assertEquals(5,utf.getInt("count",5));
	}

	@Test
	public void splitAndReplace(){
		assertArrayEquals(new String[]{"a","b","","c"},StringTable.split("a,b,,c",','));
		assertArrayEquals(new String[]{""},StringTable.split("",','));
		assertEquals("a-b-",StringTable.replace("aXbX","X","-"));
	}
}
