/*
 * Wraps a boolean as a Value; the text constructor gives true only for "true" in any letter case,
 * and any other text gives false.
 */
package unnamed;

public final class BoolValue extends Value {

	public boolean value = false;
	
	public BoolValue(String value){
		if(value.toLowerCase().equals("true")){
			this.value = true;
		}
		else{
			this.value = false;
		}
	}
	
	public BoolValue(boolean value){
		this.value = value;
	}
	
	public final String asString(){
		return new Boolean(value).toString();
	}
	
	/**
	 * Accepts exactly true or false in any case; padded or blank text gives false.
	 */
	public static final boolean isBooleanString(String value){
		if(value.toLowerCase().equals("true") ||
		   value.toLowerCase().equals("false")){
			return true;
		}
		
		return false;
	}
}
