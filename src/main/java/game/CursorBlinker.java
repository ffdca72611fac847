package game;

/**
 * thread that commits idle input and repaints for the blinking cursor
 */
class CursorBlinker extends Thread
{
  
    private final InputField field;
    
    CursorBlinker(InputField _field){
      this.field = _field;
    }

    /**
     * Runs while blinking is set. Every 100 ms it repaints, and after 9 idle ticks, about 0.9 s,
     * it commits the pending character.
     */
    public void run(){    	
    	while(field.blinking)
    	{
    		try{
    			Thread.sleep(100);// goto sleep for 100 milisecond
    			// Idle time logic
    			if( ++(this.field.idleTicks) > 8 && this.field.pending!=0) {
    			  this.field.commitPending();
    			}
    			this.field.canvas.repaint();
    			Thread.yield();
    		}catch(Exception e){
    			e.printStackTrace();
    		}	
    	}
    }
}
