/*
 * An opponent car on a looping circuit, with speeds and distances kept in fixed point with 8
 * fractional bits. update drives it forward, runs a timed pit stop, and turns its distance to the
 * player into a road index and a sub-segment ratio. It then resolves contact with the player's car
 * in screen space. paint interpolates the screen position from that index and ratio and picks a
 * perspective frame from the screen row, and it draws through the actor shared in CBack.
 * Collisions use posX/posY from the last paint, and setDifficulty must have set the static caps
 * before update runs.
 */
import javax.microedition.lcdui.Graphics;

class CEnemy implements CDef{

	public static final int scaleIdx[] = {0,0,0,1,1,1,2,2,3,3,4,5,5,6,6,7};
        
	/**
	 * The cap on f_vz is scaled by topSpeed/256; with 160 and 200 it is 125.
	 */
	public static int MAX_OPP_SPEED;
	public static int		    ACCELERATION;
    

/**
 * setDifficulty handles only 0 to 2; other values leave the caps unchanged.
 */
static byte		    difficulty      = 0;
static byte		    tireGrip        = 0;

	
/**
 * f_z is track distance (f_z>>8 is compared with circuitLength in segments), f_x is lateral
 * offset, and f_vz is speed per update.
 */
public int f_x,f_z,f_vz;
	int posX,posY;

	/**
	 * delta is half the gap to the player; delta2 is that gap wrapped to within half a circuit,
	 * and it is negative when behind.
	 */
	public int delta = -1;
        public int delta2 = -1;
	int ratio,acc,acc2,inc;

	public int idx = -1;
	static int carx,cary,top,bottom;

/**
 * Half width and half height in pixels of the box used for screen-space collisions.
 */
public static final int hw = 21;
public static final int hh = 9;
	int acceleration,topSpeed,braking,grip;
	CBack bk;
	int color = 0;
	public boolean resigned = false;
	public boolean	visible = true;
	public boolean pitstop1 = true;
	public boolean pitstop2 = true;
        int frame = 3;
        int prevIdx = -1;
        /**
         * Static, so one car's pit stop moves the threshold 512 segments later for every car; init
         * resets it to 0.
         */
        static int pitDist = 0;
        int paleta = 0;


	public CEnemy() {
		bk = CGame.back;
	}

	/**
	 * acceleration, topSpeed, braking and grip are ratios out of 256.
	 */
	void init(int xi, int zi) {
                paleta = CGlobals.randInt(5);
		f_z = zi;
		f_x = xi;
		f_vz = 0;
		inc = 20;
		acc = 0;
		acc2 = 0;
		acceleration =  CGlobals.randInt( 180,255);
		topSpeed =  CGlobals.randInt(180,255);
		braking = CGlobals.randInt( 128,255);
 		if(tireGrip==1) {
			grip = CGlobals.randInt(128,255);
		} else {
			grip = 255;
		}

		color = CGlobals.randInt(4);
		pitstop1 = true;
		pitstop2 = true;
		pitStart = -1;
		pitDist = 0;
	}
	long pitStart = -1;
	static final int PIT_TIME = 4000;
	int lastDelta;
	int delta1=0;

	void update() {
		if(resigned) return;
		
		if (bk.raceStatus == CBack.STARTED || bk.raceStatus == CBack.PIT_STOP) {
			// pit stop: wait PIT_TIME at the side of the road
			if((f_z>>8) > bk.circuitLength+pitDist && pitstop1 && CGame.gameType != CGame.PRACTICE) {
				if(pitStart==-1) {
					pitStart = CGame.frame_time;
					f_x = 130;
					pitDist += 512;
					} else {
           			if (CGame.frame_time - pitStart < PIT_TIME) return; 
           					
           				pitstop1 = false;
           				pitStart = -1;
           				f_x = 0;
				}
				}
			// acc2 grows 80 per update, so acc rises by 1 about every 3.2 updates up to
			// ACCELERATION. With acc 2 and acceleration 200, speed grows by 1 per update.
			acc2 += 80;
			acc = acc2 >> 8;
			if (acc > ACCELERATION) acc = ACCELERATION;			
			if (f_vz < (MAX_OPP_SPEED * topSpeed) >> 8)
				f_vz += (acc * acceleration) >> 8;
			if (f_vz < 0) f_vz = 0;


			f_z += f_vz;
		}

		delta = f_z - bk.car_z;
		delta >>= 1;

		delta2 = delta;
                
		// With a circuitLength of 100, delta2 ends within plus or minus 12800.
		while (delta2 < - (bk.circuitLength<<8) / 2 )
			delta2 += bk.circuitLength<<8;
		while (delta2 > (bk.circuitLength<<8) / 2 )
			delta2 -= bk.circuitLength<<8;


		// delta1>>8 counts whole segments and its low byte is the ratio: delta1 0x305 gives ratio
		// 5 and idx ROAD_POINTS-4.
		delta1 = delta + ((CBack.ROAD_STEP_SIZE - bk.cam_dot)>>1);
		ratio = delta1 & 0xFF;
		idx = CBack.ROAD_POINTS - 2 - (delta1 >> 8)+1;
 		idx %= bk.circuitLength;
		while (idx < 0) idx += bk.circuitLength;

// Collisions run only while STARTED, not during PIT_STOP.
if(bk.raceStatus != CBack.STARTED) return;

		//opp collides with car
int dx = f_x - bk.car_road_x;
int angle = bk.roadAngleHW[(bk.roadCursor + idx - 1 + bk.circuitLength) % bk.circuitLength] >> 8;

		// Within 2000 behind and 40 sideways, speed is cut to delta2/-2000 of itself, so -1000
		// halves it. The car then steers away from the player, turning back once past ±127.
		if (delta2 < 0 && delta2 > -2000 && Math.abs(dx) < 40) {
			int br = (delta2 << 8) / -2000;
			f_vz = (f_vz * br) >> 8;
				if (dx > 0) inc = 20;
				else inc = -20;
				if (inc > 0 && f_x > 127) inc = -20;
				if (inc < 0 && f_x < -127) inc = 20;
				f_x += (inc*grip)>>8;

		}

		//collision logic
		if(idx >= 0 && idx < CBack.ROAD_POINTS) {
			carx = CBack.orig_x;

			top = bk.carActor.posY - hh - 5;
			bottom = bk.carActor.posY + hh;

			//bottom
			if (posY > bottom && posY - hh * 2 < bottom && posX + hw > carx - hw && posX - hw < carx + hw) {
				    f_vz = 0; 
			    if(bk.car_road_x > 0) {
			    	f_x -= 32; 
			    } else {
			    	f_x += 32;
			    }
			    if (f_x > 120) f_x = 120;
			    if (f_x < -120) f_x = -120;
			}
			//top
			if (posY >= top && delta2 >= 0) {

				int left = carx - hw;
				int right = carx + hw;
                		// lastDelta below 0 while delta2 is now at least 0 means the car just drew
                		// level from behind.
                		if (lastDelta < 0) {
				    	f_vz = 0; 
				    	if(bk.car_road_x > 0) {
				        	f_x -= 32; 
				        } else {
				        	f_x += 32;
				        }
				        if (f_x > 120) f_x = 120;
				        if (f_x < -120) f_x = -120;
                		} else if (posX > carx - hw && posX < carx + hw) {
                		//collision with car roof
				    	if (bk.f_car_vz > 190)	bk.f_car_vz = f_vz - 10; 
				    	else					bk.f_car_vz = f_vz - 20;
				    	
				    	if (bk.f_car_vz < 0) bk.f_car_vz = 0;
				    	
				    	bk.numColls++;
						if (!bk.autoPilot)
				        	CGame.sound.startSound(1, 1);
				    	CGame.vibrate();
                		} else if (posX + hw > carx - hw && posX - hw < carx - hw) {
                		//collision with left
				    	bk.f_car_vz = f_vz;
						if (!bk.autoPilot)
				        	CGame.sound.startSound(1, 1);
				    	CGame.vibrate();
				    	f_x -= 20;
				    	// Lateral push on the player: 255>>2 is 63, and on the right side -255>>2
				    	// is -64.
				    	bk.f_car_vx = 255>>2;
				    	bk.numColls++;
                		} else if (posX - hw < carx + hw && posX + hw > carx + hw) { 
                		//collision with right
                		if (!bk.autoPilot)
				    	CGame.sound.startSound(1, 1);
				    	CGame.vibrate();
				    	bk.f_car_vz = f_vz;
				    	f_x += 20;
				    	bk.f_car_vx = -255>>2;
				    	bk.numColls++;
				} else {
					if (f_x > 120) f_x = 120;
					if (f_x < -120) f_x = -120;

				}	
				
			}
			
		}

		// Kept so the next update can detect drawing level from behind.
		lastDelta = delta2;
	}
	/**
	 * Screen-row thresholds 88, 97, 105, 111, 116, 124, 139 and 161 that select the size frame.
	 */
	public static final int persp[] = {88,88+9,88+9+8,88+9+8+6,
									116,124,139,161, };

	
	void paint(Graphics g) {
            if (resigned) return;
            if (!visible) return;

            // Reads idx-1, so idx from update must be at least 1 and inside road_draw.
            int x1 = bk.road_draw_x[idx-1];
            int y1 = bk.road_draw_y[idx-1];
            int w1 = bk.road_draw_hw[idx-1]>>8;

            int x2 = bk.road_draw_x[idx];
            int y2 = bk.road_draw_y[idx];
            int w2 = bk.road_draw_hw[idx]>>8;

            int dy = y2 - y1 + 1;
            int dw = w2 - w1 + 1;
            int dx = x2 - x1 + 1;

            // A ratio of 0 puts the car almost at point idx; a ratio of 255 puts it near idx-1.
            int tw = w2 - ((ratio*dw)>>8);
            int tx = x2 - (ratio*dx>>8);
            int ty = y1+((255-ratio)*dy>>8);

            // f_x is scaled by the road half-width over 256, so 128 sits halfway to the edge.
            posX = tx + (f_x*tw>>8);
            posY = ty;





            if (posY < persp[0] || posY > 157) return;
            int frame;
            // pick the perspective frame from the screen row
            for (frame = 0;frame < 7 && posY > persp[frame] && posY < 176;frame++) {}
		if (frame < 0 || frame > 7) return;

		// setAnimation resets the shared actor, whose frame and position are then overwritten for
		// this car.
		bk.oppActor.setAnimation(paleta);

		bk.oppActor.currentFrame = 8 - 1 - frame;
		bk.oppActor.posX = posX;
		bk.oppActor.posY = posY;
		bk.oppActor.draw(g,bk.oppSprite);


}


	/**
	 * Higher levels raise both the acceleration cap and the speed cap.
	 */
	public static void setDifficulty() {
		switch(difficulty) {
		case 0 :
			
			ACCELERATION = 2;
			MAX_OPP_SPEED = 150;
			break;
	
		case 1 :
			ACCELERATION = 3;
			MAX_OPP_SPEED = 160;
	
			break;
			
		case 2 :
	                ACCELERATION = 4;
			MAX_OPP_SPEED = 170;
			break;
		}
	}

	
 }
