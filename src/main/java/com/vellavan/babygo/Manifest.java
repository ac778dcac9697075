package com.vellavan.babygo;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
   /**
    * Generated class, so hand edits here are lost when it is rebuilt.
    */
   public static final class permission {
	   /** @hide */ 
	   public static final String babygo="getui.permission.GetuiService.com.wyo.babygo";
	   
   }
}
