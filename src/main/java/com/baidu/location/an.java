/*
 * Interface of constants only: a block of int codes, a service name string and a path under
 * external storage. The ints and l_2 are compile-time constants, so they are copied into each
 * class that uses them. L is not a constant expression, so it is computed when the interface is
 * initialized.
 */
package com.baidu.location;

import android.os.Environment;

interface an
	{
	
	public final static int I = 1000 * 12 , H = 13 ;
	
	public final static int A = 0x29 , B = 0x51 , C = 0x38 ;
	
	public final static int D = 0x36 , E = 0x37 ;
	
	public final static int F = 0x33 , G = 0x35 ;
	
	public final static String l_2 = "baidu_location_service" ;
	
	public final static int J = 22 , K = 65 ;
	
	public final static int M = 207 , N = 21 ;
	
	public final static int O = 1 , P = 61 , Q = 64 ;
	
	public final static int R = 0x800 , S = 205 , T = 11 ;
	
	public final static int b = 12 , byte_ = 2 ;
	
	public final static int
		c_3 = 14 ,
		case_ = 111 ,
		char_ = 208 ,
		d_3 = 202 ,
		e = 24 ,
		else_ = 92 ,
		f_3 = 204 ,
		g_3 = 0 ,
		goto_ = 1 ,
		h_3 = 42 ,
		i_3 = 52 ,
		j = 110 ,
		k = 31 ,
		long_ = 43 ,
		m_2 = 206 ,
		n_3 = 3 ,
		new_ = 203 ,
		o_2 = 101 ,
		p_2 = 57 ,
		q_2 = 28 ,
		r_2 = 23 ,
		s_2 = 27 ,
		t_2 = 15 ,
		try_ = 25 ,
		u_2 = 4 ,
		v = 63 ,
		void_ = 26 ,
		w = 201 ,
		x_2 = 62 ,
		y_2 = 91 ,
		z_2 = 71 ;
	
	/**
	 * Read from Environment once at initialization, so later changes to the storage path are not
	 * reflected here.
	 */
	public static final String L = Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata" ;
	}
