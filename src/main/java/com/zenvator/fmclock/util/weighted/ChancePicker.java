/*
 * Adds a percentage gate and a parallel list of secondary values to the weighted pick. pick rolls
 * 1 to 100 and returns null unless the roll is at most chance, so a chance of 0 always gives null.
 * Otherwise it draws a point within the summed weights and joins the matched value to the
 * secondary value at the same index with a comma.
 */
package com.zenvator.fmclock.util.weighted;

import java.util.Random;

public class ChancePicker extends WeightedPicker {

	private int chance = 0;
	private String values;
	
	public ChancePicker(String values, String weights, String secondaryValues, int chance) {
		super(values, weights);
		this.chance = chance;
		this.values = secondaryValues;
	}
	
	/**
	 * Returns a weighted value joined with its matching secondary value,
	 * or null when the percentage roll misses the chance.
	 */
	@Override
	public String pick()
	{
		String second[] = this.values.split(",");
		int range = 0;
		Random random = new Random();
		if(random.nextInt(100) + 1 <= this.chance)
		{
			WeightedNode node = this.head;
			while(node != null)
			{
				range += node.getWeight();
				node = node.getNext();
			}
			// The total weight must be positive, since nextInt throws on zero; with weights 3,5
			// the total is 8, and a base of 5 misses the span 0 to 3 and lands in the second
			// node's span 3 to 8.
			int base = random.nextInt(range) + 1;
			node = this.head;
			range = 0;
			int i = 0;
			while(node != null)
			{
				int left = range;
				int right = range + node.getWeight();
				if(base >= left && base <= right)
				{
					break;
				}
				else
				{
					node = node.getNext();
					i++;
					range = right;
				}
			}
			return node.getValue() + "," + second[i];
		}
		return null;
	}
	
}
