/*
 * Keeps a generic in-memory list for a BaseAdapter and gives subclasses mutators that change the
 * list and then call notifyDataSetChanged; subclasses still supply getView. Every mutator notifies
 * even when given null, so a null argument acts as a plain refresh. Positions double as item ids,
 * so the ids shift when items are inserted at the front or removed.
 */
package eldania.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class EXBaseAdapter<E> extends BaseAdapter{
	
	protected List<E> datas = new ArrayList<E>();
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public E getItem(int position) {
		return datas.get(position);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it are not followed by a change
	 * notice.
	 */
	public List<E> getDatas() {
		return datas;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	public void add(E data,boolean firstPosition){
		if(data == null){
			notifyDataSetChanged();
			return;
		}
		if(firstPosition)
			datas.add(0, data);
		else
			datas.add(data);
		notifyDataSetChanged();
	}
	
	public void addAll(List<E> datas){
		addAll(datas, false);
	}
	
	public void addAll(Set<E> datas){
		if(datas == null){
			notifyDataSetChanged();
			return;
		}
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}
	
	public void remove(E data){
		if(data==null){
			notifyDataSetChanged();
			return;
		}
		datas.remove(data);
		notifyDataSetChanged();
	}
	
	public void add(E data){
		add(data, false);
	}
	
	public void addAll(List<E> datas,boolean firstPosition){
		if(datas == null){
			notifyDataSetChanged();
			return;
		}
		if(firstPosition)
			this.datas.addAll(0, datas);
		else
			this.datas.addAll(datas);
		notifyDataSetChanged();
	}
	
	public void clear(){
		datas.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * The list is cleared first, so firstPosition makes no difference here: adding at index 0 of
	 * an empty list gives the same order as appending.
	 */
	public void clearAndAddAll(List<E> datas,boolean firstPosition){
		if(datas == null){
			notifyDataSetChanged();
			return;
		}
		this.datas.clear();
		if(firstPosition)
			this.datas.addAll(0, datas);
		else
			this.datas.addAll(datas);
		notifyDataSetChanged();
	}
	
	public void clearAndAddAll(List<E> datas){
		clearAndAddAll(datas, false);
	}
	
	public void clearAndAdd(E data,boolean firstPosition){
		if(data == null){
			notifyDataSetChanged();
			return;
		}
		datas.clear();
		if(firstPosition)
			datas.add(0, data);
		else
			datas.add(data);
		notifyDataSetChanged();
	}
	
	public void clearAndAdd(E data){
		clearAndAdd(data, false);
	}
}
