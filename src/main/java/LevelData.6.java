/*
 * Builds a strip of floor cells described by the parallel arrays cellKinds, cellIcons and
 * cellHeights, plus one object per special cell. Each generator either starts a fresh 100-cell
 * strip or, given cropLeft, drops that many cells from the left, shifts the kept cells and their
 * objects back, and fills the freed cells on the right. The fields direction, countdown,
 * jumpLimit, currentType, extra and itemCount carry the pattern state between calls, so a crop
 * continues where the last fill stopped. A crop call reads the arrays and objects left by an
 * earlier call, so a fresh call must come first.
 */
import javax.microedition.lcdui.Image;

class LevelData implements GameConstants
{
	/**
	 * Fills cells whose height steps by 20 per cell or stays level, with runs of kinds 2 to 5
	 * between normal kind-1 stretches; each kind-5 cell gets an ObjectLayout. cropLeft must be
	 * below lastIndex-1, or the resume step reads cellHeights[-1].
	 */
	void generateGaps(int cropLeft)
	{
		int index;
		int y;
		int nextHole;
		ObjectLayout[] holes = null;
		int count = 0;
		int x, x2;

		// Cell 0 is always a normal kind-1 cell at game.bottomY and is never scanned for objects,
		// so filling and object building both begin at cell 1.
		if(cropLeft == 0)
		{
			gapCount = 0;
			lastIndex = 100;
			cellKinds = new byte[lastIndex];
			cellIcons = new byte[lastIndex];
			cellHeights = new int[lastIndex];
			cellKinds[0] = 1;
			cellIcons[0] = (byte)(game.randomInt(3) * 3 + 1);
			cellHeights[0] = game.bottomY;
			y = cellHeights[0];
			nextHole = 1;
		}
		else
		{
			// 取消范围内的洞
			for(count=0, index=0; index<gapCount; index++) if( objects[index].index >= cropLeft ) count++;
			holes = new ObjectLayout[count];
			for(count=0, index=0; index<gapCount; index++) if( objects[index].index >= cropLeft ) holes[count++] = objects[index];
			gapCount = count;
			
			// 取消范围内之底板
			for(nextHole=0; nextHole<lastIndex-cropLeft-1; nextHole++)
			{
				// Moves cells cropLeft through lastIndex-2 down to 0 and leaves nextHole on the
				// first freed cell; for example, cropLeft 30 keeps 69 cells and regenerates cells
				// 69 to 98, while cell 99 is never written by any generator.
				cellKinds[nextHole] = cellKinds[nextHole+cropLeft];
				cellIcons[nextHole] = cellIcons[nextHole+cropLeft];
				cellHeights[nextHole] = cellHeights[nextHole+cropLeft];
			}
			// Resumes the running height from the last kept cell; the added 20 undoes the 20 that
			// the loop subtracts from the stored height of direction-2 cells.
			y = cellHeights[nextHole-1];
			if( kindOf(cellIcons[nextHole-1]) == 2 ) y += 20;
		}
		
		// Each pass writes one cell from the state left by the previous pass and then updates that
		// state, so a type chosen here shows up from the next cell on.
		for( ; nextHole<lastIndex-1; nextHole++)
		{
			cellKinds[nextHole] = (byte)currentType;
			cellIcons[nextHole] = (byte)(game.randomInt(3) * 3 + direction);

			// 若要改变高度
			if( direction == 0 ) y -= 20;
			else if( direction == 2 ) y += 20;
			cellHeights[nextHole] = y;
			// A direction-2 cell stores the height from before its step while y already holds the
			// new level; for example, y goes from 200 to 220 but the cell stores 200.
			if( direction == 2 ) cellHeights[nextHole] -= 20;

			// Kind-4 cells keep only the direction as their icon. Kind-5 cells are counted here
			// with the same test as the scan below, because gapCount sizes objects.
			if( cellKinds[nextHole] == 4 ) cellIcons[nextHole] = (byte)direction;
			else if( cellKinds[nextHole] == 5 ) gapCount++;
			
			// jumpLimit works in two phases: a positive value counts the normal cells left before
			// a feature, and a negative value counts the feature cells left before the next normal
			// stretch.
			if( jumpLimit > 0)
			{
				jumpLimit--;
				if( jumpLimit == 0 )
				{
					currentType = game.randomRange(2, 5);
					switch(currentType)
					{
						case 2:
							if( direction == 1 ) jumpLimit = -3;
							else jumpLimit = -2;
							// Raising countdown to 1 - jumpLimit keeps the direction from changing
							// during the feature; for example, jumpLimit -3 lifts countdown to at
							// least 4.
							if( countdown < 1 - jumpLimit ) countdown = 1 - jumpLimit;
							break;
						case 3:
							if( direction == 1 ) jumpLimit = -1;
							else jumpLimit = -1;
							if( countdown < 3 ) countdown = 3;
							break;
						case 4:
							if( direction == 1 ) jumpLimit = -6;
							else jumpLimit = -4;
							if( countdown < 1 - jumpLimit ) countdown = 1 - jumpLimit;
							break;
						case 5:
							if( direction == 1 ) jumpLimit = -4;
							else jumpLimit = -3;
							if( countdown < 1 - jumpLimit ) countdown = 1 - jumpLimit;
							break;
					}
				}
			}
			else if( jumpLimit < 0 )
			{
				jumpLimit++;
				if( jumpLimit == 0 )
				{
					currentType = 1;
					// The normal stretch narrows with difficulty but has floors of 3 and 4; for
					// example, difficulty 4 gives randomRange(3, 5).
					x = 5 - (difficulty>>1);
					if( x < 3 ) x = 3;
					x2 = 9 - difficulty;
					if( x2 < 4 ) x2 = 4;
					jumpLimit = game.randomRange(x, x2);
					// Only a countdown of exactly jumpLimit - 1 is pulled down to jumpLimit - 2;
					// for example, jumpLimit 6 with countdown 5 becomes 4.
					if( countdown > jumpLimit - 2 && countdown < jumpLimit ) countdown = jumpLimit - 2;
				}
			}
			countdown--;

			// 若須改变行动
			if( countdown < 0 )
			{
				// When randomInt(2) returns 1, direction 2 becomes 4 and wraps to 1, and direction
				// 1 becomes 3 and wraps to 0.
				direction += 1 + game.randomInt(2);
				if( direction > 2 ) direction -= 3;

				// setup countdown
				x = 19 - difficulty * 2;
				// A direction lasts randomRange(x, x2) cells, and the range shrinks with
				// difficulty down to (9, 18); for example, difficulty 3 gives randomRange(13, 26).
				if( x < 9 ) x = 9;
				x2 = 38 - difficulty * 4;
				if( x2 < 18 ) x2 = 18;
				countdown = game.randomRange(x, x2);
			}
		}
		
		// add the objects to the buffer
		objects = null;
		// objects stays null when there are no gaps; the loops below then write nothing, because
		// count is 0 and no new kind-5 cell exists.
		if( gapCount > 0 ) objects = new ObjectLayout[gapCount];

		if( cropLeft == 0 )
		{
			count = 0;
			for(index=1; index<lastIndex-1; index++)
			{
				if( cellKinds[index] == 5 )
				{
					objects[count] = new ObjectLayout(this);
					objects[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}
		else
		{
			// Add 历史之洞
			for(index=0; index<count; index++)
			{
				// Each kept gap moves left by cropLeft cells, which is 20 in startX per cell, so
				// its index matches the shifted cell arrays again.
				objects[index] = holes[index];
				objects[index].startX -= cropLeft * 20;
				objects[index].index -= cropLeft;
			}

			// Add 新洞
			for(index=lastIndex-cropLeft-1; index<lastIndex-1; index++)
			{
				// Only the newly generated cells are scanned, and their objects are appended after
				// the kept gaps, starting at position count.
				if(cellKinds[index] == 5)
				{
					objects[count] = new ObjectLayout(this);
					objects[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}

		cursorA = 0;
		cursorB = 0;
		cursor = 0;
		buttonCount = 0;
	}

	/**
	 * Fills level cells with features made of kind-0 cells around a single kind-6 cell; each
	 * kind-6 cell gets an ObjectLayout and raises the cells after it by 0, 42 or 90 depending on
	 * direction. itemCount and countdown group the features into bursts at difficulty 2 to 5.
	 */
	void generateSpikes(int cropLeft)
	{
		int index = 0, y;
		int nextWall;
		ObjectLayout[] walls = null;
		int count = 0, x = 0;
		
		if(cropLeft == 0)
		{	// start generating
			gapCount = 0;
			lastIndex = 100;
			cellKinds = new byte[lastIndex];
			cellIcons = new byte[lastIndex];
			cellHeights = new int[lastIndex];
			cellKinds[0] = 1;
			cellIcons[0] = (byte)(game.randomInt(3) * 3 + 1);
			cellHeights[0] = game.bottomY;
			y = cellHeights[0];
			nextWall = 1;
		}
		else
		{
			// 取消范围内循环 / 跳板
			for(count=0, index=0; index<gapCount; index++)
				if( objects[index].index >= cropLeft ) count++;
			walls = new ObjectLayout[count];
			for(count=0, index=0; index<gapCount; index++)
				if( objects[index].index >= cropLeft ) walls[count++] = objects[index];
			gapCount = count;
			// 取消范围内之底板
			for(nextWall=0; nextWall<lastIndex-cropLeft-1; nextWall++)
			{
				cellKinds[nextWall] = cellKinds[nextWall + cropLeft];
				cellIcons[nextWall] = cellIcons[nextWall + cropLeft];
				cellHeights[nextWall] = cellHeights[nextWall + cropLeft];
			}
			// 前底板高度为循环 / 跳板时要加长度
			y = cellHeights[nextWall-1];
			// When the last kept cell is kind 6, the rise the loop applied after it must be added
			// again; kind-6 cells store the direction as their icon.
			if( cellKinds[nextWall-1] == 6 )
			{
				if( kindOf(cellIcons[nextWall-1]) == 1 ) y += 42;
				else if( kindOf(cellIcons[nextWall-1]) == 2 ) y += 90;
			}
		}
		
		while(nextWall<lastIndex-1)
		{
			cellKinds[nextWall] = (byte)currentType;
			if( cellKinds[nextWall] == 6 ) cellIcons[nextWall] = (byte)direction;
			else  cellIcons[nextWall] = (byte)(game.randomInt(3) * 3 + 1);

			cellHeights[nextWall] = y;
			// The kind-6 cell itself stays at y, and only the cells after it sit higher.
			if( cellKinds[nextWall] == 6 )
			{
				cellHeights[nextWall] = y;
				if( direction == 1 ) y += 42;
				else if( direction == 2 ) y += 90;
			}
			
			if( cellKinds[nextWall] == 6 ) gapCount++;
			// Both blocks can run in one pass: when the positive count ends, the new -6 or -5 is
			// raised at once by the block below. For direction 1 the next cells are kinds 0, 0, 0,
			// 6, 0, 0, then 1; other directions give one fewer leading 0.
			if( jumpLimit >= 0 )
			{
				jumpLimit--;
				if( jumpLimit <= 0 )
				{
					// From the feature where countdown reaches 0, every feature re-rolls the
					// direction until a new burst resets countdown.
					countdown--;
					if( countdown <= 0 ) direction = game.randomInt(3);
					if( direction == 1 ) jumpLimit = -6;
					else jumpLimit = -5;
				}
				currentType = 1;
			}
			if( jumpLimit < 0 )
			{
				jumpLimit++;
				if( jumpLimit == 0 )
				{
					int x2;
					// itemCount counts the features left in the current burst; while it stays
					// positive, jumpLimit 1 starts the next feature right away, and once it runs
					// out a random spacing is used and a new burst may start.
					itemCount--;
					if( itemCount <= 0 )
					{
						x = 6 - (difficulty>>1);
						if( x < 4 ) x = 4;
						x2 = 9 - difficulty;
						if( x2 < 4 ) x2 = 4;
						// Burst size grows with difficulty. Difficulty 2 sets countdown to
						// itemCount, so the direction changes at its last feature, and
						// difficulties outside 2 to 5 never start a burst.
						if( difficulty == 2 )
						{	if( game.randomInt(5) == 0 )
							{
								itemCount = game.randomRange(2, 3);
								countdown = itemCount;
							}
						}
						else if( difficulty == 3 )
						{	if( game.randomInt(3) == 0 )
							{
								itemCount = game.randomRange(2, 4);
								countdown = game.randomRange(1, itemCount);
							}
						}
						else if( difficulty == 4 )
						{	if( game.randomInt(2) == 0 )
							{
								itemCount = game.randomRange(3, 5);
								countdown = game.randomRange(1, itemCount);
							}
						}
						else if( difficulty == 5 )
						{	if( game.randomInt(2) == 0 )
							{
								itemCount = game.randomRange(4, 10);
								countdown = game.randomRange(1, itemCount);
							}
						}
					}
					else x2 = 1;

					// x2 is 1 only while a burst continues, because the spacing branch clamps it
					// to at least 4.
					if( x2 == 1 ) jumpLimit = 1;
					else jumpLimit = game.randomRange(x, x2);
					currentType = 0;
				}
				else if( jumpLimit == -2 )
					currentType = 6;
				else currentType = 0;
			}
			nextWall++;
		}


		// add the objects to the buffer
		objects = null;
		if( gapCount > 0 ) objects = new ObjectLayout[gapCount];

		if( cropLeft == 0 )
		{
			count = 0;
			// This test must match the kind-6 count in the loop, because gapCount sized objects.
			for(index=1; index<lastIndex-1; index++)
			{	if( cellKinds[index] == 6 )
				{	objects[count] = new ObjectLayout(this);
					objects[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}
		else
		{
			// Add 历史之乱石
			for(index=0; index<count; index++)
			{	objects[index] = walls[index];
				objects[index].startX -= cropLeft * 20;
				objects[index].index -= cropLeft;
				// Kept spikes also shift targetX by the same amount as startX.
				objects[index].targetX -= cropLeft * 20;
			 }
			// Add 新乱石
			for(index=lastIndex-cropLeft-1; index<lastIndex-1; index++)
			{	if( cellKinds[index] == 6 )
				{	objects[count] = new ObjectLayout(this);
					objects[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}

		cursorA = 0;
		cursorB = 0;
		cursor = 0;
		buttonCount = 0;
	}

	/**
	 * Fills cells at one height, each copying the previous cell, with single feature cells drawn
	 * by randomRange(10, 12) between normal stretches. Cells of kinds 5 to 13 get an ObjectLayout
	 * unless they follow a kind-11 cell, and y here is a cell index, not a height.
	 */
	void generatePlatforms(int cropLeft)
	{
		int index = 0, y;
		ObjectLayout[] walls = null;
		int count = 0, x, x2;
		
		if(cropLeft == 0)
		{
			gapCount = 0;
			lastIndex = 100;
			cellKinds = new byte[lastIndex];
			cellIcons = new byte[lastIndex];
			cellHeights = new int[lastIndex];
			cellKinds[0] = 1;
			cellIcons[0] = (byte)(game.randomInt(3) * 3 + 1);
			cellHeights[0] = game.bottomY;
			// On a fresh call, filling starts at cell 1; on a crop, the copy loop leaves y on the
			// first freed cell.
			y = 1;
		}
		else
		{
			// 取消范围内消失之浮板
			for(count=0, index=0; index<gapCount; index++)
				if( objects[index].index >= cropLeft ) count++;
			walls = new ObjectLayout[count];
			for(count=0, index=0; index<gapCount; index++)
				if( objects[index].index >= cropLeft ) walls[count++] = objects[index];
			gapCount = count;
			// 取消范围内之底板
			for(y=0; y<lastIndex-cropLeft-1; y++)
			{
				cellKinds[y] = cellKinds[y + cropLeft];
				cellIcons[y] = cellIcons[y + cropLeft];
				cellHeights[y] = cellHeights[y + cropLeft];
			}
		}
		
		while(y<lastIndex-1)
		{
			cellKinds[y] = (byte)currentType;
			cellIcons[y] = (byte)(game.randomInt(3) * 3 + 1);
			
			// 浮板高度为碰触底板高度
			cellHeights[y] = cellHeights[y-1];
			
			// The same test, including the look-back at the previous cell, is used when building
			// objects, which keeps gapCount equal to the number of objects written.
			if( cellKinds[y] >= 5 && cellKinds[y] <= 13 && cellKinds[y-1] != 11 )
				gapCount++;
                       
			if( jumpLimit > 0 )
			{
				jumpLimit--;
				if( jumpLimit == 0 )
				{
					// currentType briefly holds the previous feature kind for the comparison. For
					// example, a previous 10 followed by a new 11 sets jumpLimit -2, which yields
					// a kind-1 cell and then the 11 cell when jumpLimit reaches -1.
					currentType = extra;
					extra = game.randomRange(10, 12);
					// a stretch of type 11 that follows another type starts with a normal stretch
					if( currentType != 11 && extra == 11 )
					{
						currentType = 1;
						jumpLimit = -2;
					}
					else
					{
						currentType = extra;
						jumpLimit = -1;
					}
				}
			}
			else if( jumpLimit < 0 )
			{
				// At -1 the else branch writes extra as the next kind. At 0, a normal stretch of
				// randomRange(max(3, 8-d), max(4, 14-2d)) follows; for example, difficulty 2 gives
				// 6 to 10.
				jumpLimit++;
				if( jumpLimit == 0 )
				{
					x = 8 - difficulty;
					if( x < 3 ) x = 3;
					x2 = 14 - difficulty * 2;
					if( x2 < 4 ) x2 = 4;
					jumpLimit = game.randomRange(x, x2);
					// After a kind-11 feature, the normal stretch is at least 4 cells long.
					if( jumpLimit == 3 && extra == 11 )
						jumpLimit++;
					currentType = 1;
				}
				else
					currentType = extra;
			}
			y++;
		}


		// add the platforms to the buffer
		objects = null;
		if( gapCount > 0 ) objects = new ObjectLayout[gapCount];

		if( cropLeft == 0 )
		{
			count = 0;
			for(index=1; index<lastIndex-1; index++)
			{
				if( cellKinds[index] >= 5
						&& cellKinds[index] <= 13
						&& cellKinds[index-1] != 11 )
				{
					objects[count] = new ObjectLayout(this);
					objects[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}
		else
		{
			// Add 历史之浮板
			for(y=0; y<count; y++)
			{
				// Kept platforms shift startX, targetX and index in step with the cell arrays.
				objects[y] = walls[y];
				objects[y].startX -= cropLeft * 20;
				objects[y].index -= cropLeft;
				objects[y].targetX -= cropLeft * 20;
			}
			// Add 新浮板
			for(index=lastIndex-cropLeft-1; index<lastIndex-1; index++)
			{
				if( cellKinds[index] >= 5
						&& cellKinds[index] <= 13
						&& cellKinds[index-1] != 11 )
				{
					objects[count] = new ObjectLayout(this);
					objects[count].layout(cellKinds[index], index);
					count++;
				}
			}
		}

		cursorA = 0;
		cursorB = 0;
		cursor = 0;
		buttonCount = 0;
	}

	/**
	 * Fills cells with the same slope handling as generateGaps, but direction is not changed here,
	 * so every new cell follows the slope set before the call. Item cells of kinds 20 to 38 each
	 * get an Action in obstacles, and a fresh call also records per-type counts and the order in
	 * which types first appear.
	 */
	void generateItems(int cropLeft)
	{
		int index;
		int y;
		int nextHole;
		Action[] holes = null;
		int count = 0;
		int x, x2;
               
		if(cropLeft == 0)
		{
			obstacleCount = 0;
			lastIndex = 100;
			cellKinds = new byte[lastIndex];
			cellIcons = new byte[lastIndex];
			cellHeights = new int[lastIndex];
			cellKinds[0] = 1;
			cellIcons[0] = (byte)(game.randomInt(3) * 3 + 1);
			cellHeights[0] = game.bottomY;
			y = cellHeights[0];
			nextHole = 1;
		}
		else
		{
			// 取消范围内之 Item
			for(count=0, index=0; index<obstacleCount; index++) if( obstacles[index].index >= cropLeft ) count++;
			holes = new Action[count];
			for(count=0, index=0; index<obstacleCount; index++) if( obstacles[index].index >= cropLeft ) holes[count++] = obstacles[index];
			obstacleCount = count;
			
			// 取消范围内之底板
			for(nextHole=0; nextHole<lastIndex-cropLeft-1; nextHole++)
			{
				cellKinds[nextHole] = cellKinds[nextHole+cropLeft];
				cellIcons[nextHole] = cellIcons[nextHole+cropLeft];
				cellHeights[nextHole] = cellHeights[nextHole+cropLeft];
			}
			y = cellHeights[nextHole-1];
			if( kindOf(cellIcons[nextHole-1]) == 2 ) y += 20;
		}
		
		for( ; nextHole<lastIndex-1; nextHole++)
		{
			cellKinds[nextHole] = (byte)currentType;
			cellIcons[nextHole] = (byte)(game.randomInt(3) * 3 + direction);

			// 若要改变高度
			if( direction == 0 ) y -= 20;
			else if( direction == 2 ) y += 20;
			cellHeights[nextHole] = y;
			if( direction == 2 ) cellHeights[nextHole] -= 20;

			// This range must match the scans below, because obstacleCount sizes obstacles.
			if( cellKinds[nextHole] >= 20
					&& cellKinds[nextHole] <= 38)
				obstacleCount++;
			
			if( jumpLimit > 0)
			{
				jumpLimit--;
				if( jumpLimit == 0 )
				{
					if( direction == 1 )
					{
						// On level ground the draw covers more kinds: 34 and 35 become 37 and 38,
						// and 24, 25 and 28 become 34, 35 and 36 when randomInt(2) returns 0.
						// Sloped ground draws only up to 27, with only 24 and 25 swappable.
						currentType = game.randomRange(20, 35);
						if( currentType >= 34 )
							currentType += 3;
						else if( currentType == 24 )
						{
							if( game.randomInt(2) == 0 ) currentType = 34;
						}
						else if( currentType == 25 )
						{
							if( game.randomInt(2) == 0 ) currentType = 35;
						}
						else if( currentType == 28 )
						{
							if( game.randomInt(2) == 0 ) currentType = 36;
						}
					}
					else
					{
						currentType = game.randomRange(20, 27);
						if( currentType == 24 )
						{
							if( game.randomInt(2) == 0 ) currentType = 34;
						}
						else if( currentType == 25 )
						{
							if( game.randomInt(2) == 0 ) currentType = 35;
						}
					}

					// Kinds 23, 26, 27, 28, 29 and 36 get a lead-in of kind-1 cells, with extra
					// holding the kind until jumpLimit reaches -1. For 27 on level ground, -5
					// gives cells 1, 1, 1, 1, 27, then a normal stretch; all other kinds fill a
					// single cell.
					if( currentType == 27 )
					{
						if( direction == 1 ) jumpLimit = -5;
						else jumpLimit = -3;
						extra = currentType;
						currentType = 1;
					}
					else if( currentType == 28 || currentType == 36 )
					{
						jumpLimit = -4;
						extra = currentType;
						currentType = 1;
					}
					else if( currentType == 29 )
					{
						jumpLimit = -3;
						extra = currentType;
						currentType = 1;
					}
					else if( currentType == 26 || currentType == 23 )
					{
						if( direction == 1 ) jumpLimit = -3;
						else jumpLimit = -2;
						extra = currentType;
						currentType = 1;
					}
					else jumpLimit = -1;
					
					// Keeps countdown at least 2 above the feature length; for example, jumpLimit
					// -4 lifts it to 6.
					if( countdown < 2 - jumpLimit ) countdown = 2 - jumpLimit;
				}
			}
			else if( jumpLimit < 0 )
			{
				jumpLimit++;
				if( jumpLimit == 0 )
				{
					currentType = 1;
					x = 5 - (difficulty>>1);
					if( x < 3 ) x = 3;
					x2 = 9 - difficulty;
					if( x2 < 4 ) x2 = 4;
					jumpLimit = game.randomRange(x, x2);
					if( countdown > jumpLimit - 2 && countdown < jumpLimit ) countdown = jumpLimit - 2;
				}
				else if( jumpLimit == -1 )
				{
					currentType = extra;
				}
			}
		}
		
		// add the items to the buffer
		obstacles = null;
		if( obstacleCount > 0 ) obstacles = new Action[obstacleCount];

		if( cropLeft == 0 )
		{
			// distinctTypes keeps up to 10 first-seen slots, with -1 marking unused entries; count
			// keeps counting past 10, but writing stops there.
			distinctTypes = new int[10];
			for(index=0; index<distinctTypes.length; index++) distinctTypes[index] = -1;

			index = 0;
			count = 0;
			for(nextHole=1; nextHole<lastIndex-1; nextHole++)
			{
				if( cellKinds[nextHole] >= 20
						&& cellKinds[nextHole] <= 38)
				{
					obstacles[index] = new Action(this);
					obstacles[index].initAction(cellKinds[nextHole], nextHole);

					// Maps the swapped kinds 34, 35 and 36 back to 24, 25 and 28 and subtracts 20,
					// giving slots 0 to 18; for example, 36 is counted under slot 8.
					x = cellKinds[nextHole];
					if( x == 34 ) x = 24;
					else if( x == 35 ) x = 25;
					else if( x == 36 ) x = 28;
					x -= 20;
					// typeCounts is not cleared here, so a slot counted by an earlier fresh call
					// is not listed again, and crop calls update neither array.
					if( typeCounts[x]++ == 0 )
					{
						if( count < distinctTypes.length )
							distinctTypes[count] = x;
						count++;
					}
					index++;
				}
			}
		}
		else
		{
			// Add 历史之 Item
			x = cropLeft * 20;
			// Each kept item shifts every stored coordinate, posY included, by cropLeft * 20 and
			// its index by cropLeft; holes.length equals the kept count.
			for(count=0; count<holes.length; count++)
			{
				obstacles[count] = holes[count];
				obstacles[count].position -= x;
				obstacles[count].refPos -= x;
				obstacles[count].index -= cropLeft;
				obstacles[count].posY -= x;
				obstacles[count].pending -= x;
				obstacles[count].targetPos -= x;
			}
			// Add 新 Item
			for(nextHole=lastIndex-cropLeft-1; nextHole<lastIndex-1; nextHole++)
			{
				if( cellKinds[nextHole] >= 20
						&& cellKinds[nextHole] <= 38)
				{
					obstacles[count] = new Action(this);
					obstacles[count].initAction(cellKinds[nextHole], nextHole);
					count++;
				}
			}
		}

		dialogPage = 0;
		dialogSpeed = 0;
		cursor = 0;
		buttonCount = 0;
	}

	GameMain game;
		ObjectLayout[] objects;
		Action[] obstacles;
	/**
	 * Number of cells in each floor array; every fresh call sets it to 100.
	 */
	int lastIndex;
	/**
	 * Length of objects: the kept plus newly generated gap, spike or platform objects.
	 */
	int gapCount;
	/**
	 * Length of obstacles: the kept plus newly generated item Actions.
	 */
	int obstacleCount;
	int cursorA;
	int cursorB;
	int dialogPage;
	int dialogSpeed;
	int cursor;
	int buttonCount;
	/**
	 * Scales the spacing, the direction length and the burst sizes; no generator sets it.
	 */
	int difficulty;
	/**
	 * Holds 0, 1 or 2. In the sloped generators, 0 lowers y by 20 per cell and 2 raises it; in
	 * generateSpikes it picks the rise after a kind-6 cell.
	 */
	int direction;
	/**
	 * This and the fields below are pattern state that no generator resets, so a crop continues
	 * the pattern, and their meaning differs per generator.
	 */
	int countdown;
	int jumpLimit;
	/**
	 * Kind that is written into the next generated cell.
	 */
	int currentType;
	/**
	 * A feature kind waiting behind its lead-in cells, or in generatePlatforms the last feature
	 * kind drawn.
	 */
	int extra;
	int itemCount;
	/** number of generated items of each type **/
	int[] typeCounts = new int[19];
	/** item types in the order they first appeared **/
	int[] distinctTypes;
	static final int rowHeight = 24;
	
	/** floor cell kinds **/
		byte[] cellKinds;
	/** floor cell icons **/
		byte[] cellIcons;
	/** floor cell heights **/
		int[] cellHeights;
		Image background;
		Image foreground;
		Image middleground;
	boolean imagesReady;

}
