-- The live database of the race going on (calendar 4), attached as "live" to the season database:
-- lap 23, the field in its grid order with two cars swapped, standings as the order stands now.
CREATE TABLE live.live_data (curr_lap INTEGER, num_laps INTEGER, wet INTEGER, flag_status INTEGER, air_t REAL, track_t REAL,
  fastest_driver_name TEXT, fastest_time TEXT, fastest_lap_num INTEGER);
CREATE TABLE live.live_race (pos INTEGER, driver TEXT, driver_id INTEGER, time1 TEXT, time2 TEXT, pit INTEGER, prev_pos INTEGER,
  tyres TEXT, race_tyres TEXT, tyres_age INTEGER);
CREATE TABLE live.live_table (driver_id INTEGER, curr_pos INTEGER, prev_pos INTEGER, driver TEXT, curr_points REAL, prev_points REAL);
CREATE TABLE live.live_team_table (team_id INTEGER, curr_pos INTEGER, prev_pos INTEGER, team TEXT, curr_points REAL, prev_points REAL);
INSERT INTO live.live_race SELECT CASE g.position WHEN 2 THEN 3 WHEN 3 THEN 2 ELSE g.position END, d.name, d.id,
  printf('1:%02d.%03d', 19, 200 + 41 * g.position), CASE g.position WHEN 1 THEN '' ELSE printf('%.3f', 1.5 * g.position) END,
  g.position % 2, g.position, substr('SMHSMHIW', g.position, 1), 'SM', 5 + g.position
  FROM grid g JOIN driver d ON d.id = g.driver_id WHERE g.calendar_id = 4;
INSERT INTO live.live_data SELECT 23, ci.num_laps, 0, 1, 24.4, 38.2,
  (SELECT substr(driver, 1, 1) || '. ' || substr(driver, instr(driver, ' ') + 1) FROM live.live_race WHERE pos = 3), '1:19.323', 21
  FROM circuit_info ci WHERE ci.id = 4;
INSERT INTO live.live_table SELECT r.driver_id, row_number() OVER (ORDER BY r.points + coalesce(p.points, 0) DESC, r.driver_id),
  r.position, d.name, r.points + coalesce(p.points, 0), r.points
  FROM results_driver r JOIN driver d ON d.id = r.driver_id JOIN live.live_race l ON l.driver_id = r.driver_id
  LEFT JOIN pos_points p ON p.pos = l.pos;
INSERT INTO live.live_team_table SELECT r.team_id, row_number() OVER (ORDER BY r.points + sum(coalesce(p.points, 0)) DESC, r.team_id),
  r.position, t.name, r.points + sum(coalesce(p.points, 0)), r.points
  FROM results_team r JOIN team t ON t.id = r.team_id JOIN driver_in_team dt ON dt.team_id = r.team_id
  JOIN live.live_race l ON l.driver_id = dt.driver_id LEFT JOIN pos_points p ON p.pos = l.pos GROUP BY r.team_id;
