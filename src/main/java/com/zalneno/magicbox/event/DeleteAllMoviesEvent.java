/*
 * A bubbling event with target id deleteMovie and no resource string.
 */
package com.zalneno.magicbox.event;

public class DeleteAllMoviesEvent extends TargetEvent {
	
	public static final String DELETEALLMOVIES = "deleteMovie";
	
	public DeleteAllMoviesEvent(){
		super(DELETEALLMOVIES, null);
		isBubble = true;
	}
	
}
