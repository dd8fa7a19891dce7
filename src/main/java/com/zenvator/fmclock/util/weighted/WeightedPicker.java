/*
 * Parses parallel comma-separated value and weight strings into a singly linked list of nodes in
 * input order, tracked by head and tail, and picks one value at random. The base pick draws from 1
 * to the tail's weight and returns the first node whose weight reaches the draw. ChancePicker
 * reuses the list and replaces pick.
 */
package com.zenvator.fmclock.util.weighted;

import java.util.Random;

public abstract class WeightedPicker {

	protected WeightedNode head, tail;
	
	public WeightedPicker(String values, String weights)
	{
		String valuearray[] = values.split(",");
		String weightarray[] = weights.split(",");
		// Each value needs an integer weight at the same index, parsed with Integer.parseInt; a
		// single value gives a one-node list that is both head and tail.
		if(valuearray.length > 1)
		{	
			WeightedNode tempnode = null;
			WeightedNode head = null;
			WeightedNode tail = null;
			for(int i = 0 ; i < valuearray.length - 1 ; i++)
			{
				if(i == 0)
				{
					tempnode = head;
				}
				tail = new WeightedNode();
				tail.setValue(valuearray[i+1]);
				tail.setWeight(Integer.parseInt(weightarray[i+1]));
				if(i == 0)
				{
					head = new WeightedNode();
					head.setValue(valuearray[i]);
					head.setWeight(Integer.parseInt(weightarray[i]));
					head.setNext(tail);
				}
				else
				{
					tempnode.setNext(tail);
				}
				tempnode = tail;
			}
			this.head = head;
			this.tail = tail;
		}
		else
		{
			WeightedNode node = new WeightedNode();
			node.setValue(valuearray[0]);
			node.setWeight(Integer.parseInt(weightarray[0]));
			this.head = node;
			this.tail = node;
		}
	}
	
	public String pick()
	{
		// weights are read as cumulative values; the tail holds the total
		int base = new Random().nextInt(tail.getWeight()) + 1;
		// With weights 2,5,10 a draw of 4 passes the first node and stops at the second, whose 5
		// is the first weight to reach 4.
		WeightedNode node = head;
		while(node != null)
		{
			 if(node.getWeight() >= base)
				 break;
			 else
				 node = node.next;
		}
		return node.getValue();
	}
	
	protected class WeightedNode
	{
		String value;
		int weight;
		WeightedNode next;
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public int getWeight() {
			return weight;
		}
		public void setWeight(int weight) {
			this.weight = weight;
		}
		public WeightedNode getNext() {
			return next;
		}
		public void setNext(WeightedNode next) {
			this.next = next;
		}
		
	}
	
}
