-- Builds a table of squares and prints it in order
local squares = {}
for i = 1, 5 do
  squares[i] = i * i
end
for i, v in ipairs(squares) do
  print(i, v)
end
