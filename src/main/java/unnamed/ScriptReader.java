/*
 * Reads a film script resource one line at a time and splits each line into a command name and
 * comma-separated arguments. hasMore turns false once readLine reaches the end of the stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ScriptReader {
	public String name;
	public String[] args;
	public String line;
	
	/**
	 * Starts at 0, so hasMore is true before the first read; -1 marks the end of the stream.
	 */
	private int lastByte;
	private InputStream stream;
	private ByteArrayOutputStream lineBuffer;
	
	public ScriptReader(int index){
		
		stream = getClass().getResourceAsStream("/res/film/script"+index+".txt");
		
		lineBuffer = new ByteArrayOutputStream();
	}
	
	public final boolean hasMore(){
		if(lastByte == -1){
			return false;
		}
		return true;
	}
	
	/**
	 * Collects bytes up to a carriage return (13) or the end of the stream; a following line feed
	 * stays in the next line and trim removes it. A blank line returns early, keeping the previous
	 * name and args.
	 */
	public final void readLine() throws IOException{
		
		while((lastByte = stream.read()) != -1 && lastByte != 13){
			
				lineBuffer.write(lastByte);
		}
		
		byte[] lineBytes = lineBuffer.toByteArray();
		
		lineBuffer.reset();
		
		line = new String(lineBytes, "UTF-8").trim();
		
		if(line.equals("")) return;
		
		Game.log(line);
		
		parseLine();
	}
	
	public final void close(){
		try {
			stream.close();
			lineBuffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A line without a colon gives null args. Otherwise only the second colon piece is split on
	 * commas, so move:3,4 gives name move and args 3 and 4.
	 */
	private final void parseLine(){
		
		String[] el = null;
		
		if((el = GameUtil.split(line, ":")).length < 2){
			name = el[0];
			args = null;
			return;
		}
		
		name = el[0];
		args = GameUtil.split(el[1], ",");
	}
}
