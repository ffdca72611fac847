package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * this component provides some functionality to ease text editing on the initial input screen
 */
public class InputField {

    /** key codes of the digit keys 0..9 */
	public final int[] digitKeys = 
	                  {48,49,50,51,52,53,54,55,56,57};       
	
	/**
	 * Row index is the digit. Codes are upper-case ASCII, and key 0 gives only a space.
	 */
	public final byte[][] keyChars = { {32},//space
	                                  {46,44,58,61}, //.,:=
	                                  {65,66,67}, //abc
	                                  {68,69,70}, //def
	                                  {71,72,73}, //ghi
	                                  {74,75,76}, //jkl
	                                  {77,78,79}, //mno
	                                  {80,81,82,83}, //pqrs
	                                  {84,85,86}, //tuv
	                                  {87,88,89,90} //wxyz
					}; 
	
	/**
	 * Upper limit for the text before the cursor; commitPending drops characters beyond it.
	 */
	private int capacity = 8;
	
	// Flag for display of blinking cursor
	boolean blinking = false;
	Canvas canvas;
	
    private int originX;
    private int originY;
    private int width;
    
    private StringBuffer before;
    private StringBuffer after;

	// input mode used when a key is pressed
	private int lastKey = 0;
	private boolean locked = false;
    
    /**
     * Character still being cycled by repeated taps; 0 means none.
     */
    char pending = 0;
    
    private int tapIndex = 0;
    private int lastKeyCode = -1;
    int idleTicks = 0;
    
    /* private variable to switch cursor on/off */
    private boolean showCursor = false;
    
    private int blinkCount = 0;
    
    /** constructor */
    public InputField(Canvas parentCanvas, int originX,
    		          int originY, int width, int capacity){
    	before = new StringBuffer(capacity + 10);
    	after = new StringBuffer(capacity + 10);
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.capacity = capacity;
        canvas=parentCanvas;
    }
    
    /** sets the lock flag */
    public void lock(boolean state){
      locked=state;
    }
    
    /** internally used to start the blinking thread for the input cursor */
    private final void startBlink(){
      blinking=true;
      new CursorBlinker(this).start();
    }
    
    /**
     * Returns -1 for keys other than 0..9. In press the lookup with -1 throws, and its catch ends
     * the call.
     */
    private int digitIndex(int key) {
        for (int i = 0; i < digitKeys.length; i++){
          if (key == digitKeys[i]) {
          	return i;
          }
        }
        return -1;
    }
    
    /**
     * The character is dropped when the buffer is full, but the tap state is reset either way.
     */
    final void commitPending(){
      if(before.length() < capacity)
        before.append(pending);
      tapIndex=0;
      lastKeyCode=-1;
      pending=0; 
      idleTicks=0;
    }

    /**
     * -8 deletes, and -4 and -3 move the cursor. Every other key is taken as a multi-tap digit.
     */
    public void press (int key) {
     try{
      switch (key) {
      	case Resources.KEY_BACK:
      	  backspace();
      	  return;
      	case Resources.KEY_RIGHT:
      	  moveCursor(-1);
      	  return;
      	case Resources.KEY_LEFT:
      	  moveCursor(1);
      	  return;
}  
      	  idleTicks=0;
        
        int ndx = digitIndex(key);
            // a different key commits the pending character
            if(lastKeyCode != key && pending!=0 )
              commitPending();
                
            switch (lastKey) {
            case 0:    // multi-tap
              pending = (char)keyChars[ndx][tapIndex];
              // Key 0 commits at once, so repeated zeros add spaces instead of cycling.
              if(key == Canvas.KEY_NUM0) {
                commitPending();
              }
              break;
              
            case 1:
            	if(key < Canvas.KEY_NUM2) {
            	  pending = (char)keyChars[ndx][tapIndex];
               if(key == Canvas.KEY_NUM0)
            	    commitPending();
              } else {
                pending = (char)keyChars[ndx][tapIndex];
              }
      
              break;
              
            case 2:   // the key code itself is the character
              pending = (char)key;
              commitPending();
            }
        
        lastKeyCode = key;    
        
        // Increments tap index position
        tapIndex++;
     
             // Wraps back to the first index of selection key
        if (tapIndex >= keyChars[ndx].length){
        	// Key 7 has four characters, so taps cycle 0, 1, 2, 3 and back to 0.
        	tapIndex = 0; 
        }
           
            // Repaints the canvas to provide immediate feedback to user interaction
      canvas.repaint();
        }catch(Exception e){}
    }
    
    /**
     * Text is before, then the pending character, then after, so the uncommitted character already
     * counts.
     */
    public String getText(){
      return before.toString() + (pending=='\0'?"":""+pending) + after.toString();
    }
    
    public void setBlink(boolean blink){
      if(blink) {
        blinking=true;
        startBlink();
      } else {
        blinking=false;
      }
    }
    
    /* clear this textbox */
    void clear(){
    	before.delete(0,before.length());
    	after.delete(0,after.length());
    	tapIndex=0;
    	lastKeyCode=-1;
    	pending=0;
    }
    
    /**
     * Direction 1 moves the last character before the cursor to the front of after. Direction -1
     * moves it back.
     */
    public void moveCursor(int direction) {
    	if(direction == 1) {
    		if(before.length() < 1) {
    			return;
    		}
    		int len = before.length();
    		char key = before.charAt(len - 1);
    		before.delete(len - 1, len);
    		after.insert(0, key);
    	} else if(direction == -1) {
    		if(after.length() < 1) {
    			return;
    		}
    		before.append(after.charAt(0));
    		after.delete(0, 1);
    	}
    }

  
    void backspace(){ // deletes the character before the cursor
        if(pending != 0) { // the pending character is the one shown before the cursor
            tapIndex=0;
            lastKeyCode=-1;
            pending=0;
            return;
        }
        int l = before.length();
        if(l < 1) {
            return;
        }
        before.delete(l - 1, l);
    }
 
    public void paint(Graphics g){
    	
    	// Must stay paired with the reverse translate at the end, or later drawing is shifted.
    	g.translate(originX, originY);
    	
    	String pen = pending == 0 ? "" : "" + pending;
    	
    	String b = before.toString();
    	String a = after.toString();
    	
    	if (!blinking) { //Determine if cursor is displayed or not
    	    showCursor = false;
    	}else{
    	  // The cursor changes state on every fifth paint.
    	  if( (++blinkCount) > 4){
    	    showCursor= !showCursor;
    	    blinkCount = 0;
    	  }
    	}
    	
    	if (showCursor) { 
    	    TextDraw.drawText(g, b + pen + a, 0, 0); 
    	    // cursor always at boundary of before and newchar
    	    int x = TextDraw.measureText(b + pen);
    	   
    	    x -= 1;
    	    
    	    g.setClip(x, 0, x + 2, 9); 
    	    g.setColor(0x000000);
    	    g.drawLine(x, 0, x, 9);
    	}else{
    	  TextDraw.drawText(g, b + pen + a, 0, 0);     
    	}
    	
    	g.translate(-originX, -originY);
        
    }
    
}
