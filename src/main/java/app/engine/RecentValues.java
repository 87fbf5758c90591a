package app.engine;

/**
 * Keeps a current value and a 5-slot ring of earlier values, all static and shared by every
 * instance.
 */
public	class		RecentValues {
		
		/** 過去の値を保持する履歴バッファ。 */
		public	static	int			history[]	=new int[5];
		/**
		 * Points at the next slot to overwrite, which is also the oldest entry.
		 */
		public	static	int			head	=0;
		
		/** 直近の値を保持するキャッシュ。 */
		public	static	int			current	=0; 
		
		/** 指定した引数と内部の履歴を照合する。 */
		public	boolean	matchesRecent(int recent, int value) {
			return value==this.getRecent(recent);
		}
		
		/** 引数と内部の直近値を照合する。 */
		public	boolean	isCurrent(int value) {
			return value==current; 
		}
		
		/** 直近値を履歴へ移し、新しい値を直近値にする。 */
		public	void push(int value) {
			addToHistory(current);
			current=value;
		}

		
		/** 内部の履歴をずらしながら値を追加する。 */
		public final void addToHistory(int value) {
			history[head]=value;
			head = (head + 1) % 5;
		}
		
		/** 過去の値を返す。 */
		public	int	getRecent(int dist) {
			if(dist	>=5) {
				return	0;
			}else {
				// dist 1 is the value most recently moved into history, so head 3 reads
				// history[2]. dist 0 gives the oldest slot.
				int	index	=(head +5 -dist) %5;
				return	history[index];
			}
		}
		

}
