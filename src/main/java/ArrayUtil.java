public final class ArrayUtil{
	/**
	 * The code's hidden strings, which StringTable.labels is made from. They are not supplied.
	 */
	public static final byte[] labelData0=new byte[0];
	public static final byte[] labelData1=new byte[0];
	public static final byte[] labelData2=new byte[0];
	public static final byte[] labelData3=new byte[0];

	/**
	 * A new array: a's rows, then b's.
	 */
	public static int[][] merge(int[][] a,int[][] b){
		int[][] r=new int[a.length+b.length][];
		System.arraycopy(a,0,r,0,a.length);
		System.arraycopy(b,0,r,a.length,b.length);
		return r;
	}

	/**
	 * Applies the route's 4 x 4 fixed-point matrices (100 = 1.0) in order to (x, y, z) and divides
	 * by w. The route's y grows upward and the screen's downward, so y is turned over.
	 */
	public static int[] transform(int[] point,int[][] route){
		long[] v={point[0]*100L,point[1]*100L,point[2]*100L,100L};
		for(int m=0;m<route.length;m+=4){
			long[] t=new long[4];
			for(int r=0;r<4;r++){
				for(int c=0;c<4;c++){
					t[r]+=route[m+r][c]*v[c];
				}
				t[r]/=100;
			}
			v=t;
		}
		return new int[]{(int)(v[0]/v[3]),(int)(-v[1]/v[3])};
	}
}
